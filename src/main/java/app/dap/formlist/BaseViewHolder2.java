/*
 * Base holder for form list rows; it passes the row view to RecyclerView and keeps it as rootView.
 */
package app.dap.formlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    private final View rootView;

    public BaseViewHolder2(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
