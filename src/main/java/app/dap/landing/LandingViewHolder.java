/*
 * Base holder for landing rows; the adapter calls bind with the row, its position, the selected id
 * and the to-do flag.
 */
package app.dap.landing;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class LandingViewHolder extends RecyclerView.ViewHolder {
    public LandingViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(LandingItem data, int position, LandingItemId selectedItemID, boolean isTodoSelected);
}
