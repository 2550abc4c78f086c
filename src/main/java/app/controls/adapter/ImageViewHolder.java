/*
 * Recycler view holder whose image, label and card fields start null and are assigned by the code
 * that binds the view.
 */
package app.controls.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView label;
    public View card;
    public ImageViewHolder(View v){
        super(v);
    }
}
