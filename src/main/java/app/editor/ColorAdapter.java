/*
 * Fills a RecyclerView with color swatches and reports the color of a tapped swatch to a
 * registered listener. The colors come either from a list the caller passes in or from twelve
 * palette color resources resolved against the context. Each item view is inflated from the color
 * picker layout and gets its swatch background in bindColor. Its click handler is installed once
 * per holder and reads the color at the holder's current adapter position when the tap happens.
 */
package app.editor;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Integer> colors;
    private OnColorSelectedListener colorListener;

    ColorAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    /**
     * Fills the list with the twelve default palette colors, so swatch order follows palette 1
     * through 12.
     */
    ColorAdapter(Context context) {
        this(context, ColorAdapter.createDefaultColors(context));
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(LayoutIds.colorPickerItem, parent, false);
        return new ColorViewHolder(view);
    }

    /**
     * ContextCompat.getColor turns each color resource id into a packed ARGB int resolved for this
     * context, so the list holds ready-to-draw color values rather than resource ids.
     */
    public static List<Integer> createDefaultColors(Context context) {
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor1));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor2));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor3));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor4));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor5));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor6));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor7));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor8));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor9));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor10));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor11));
        colors.add(ContextCompat.getColor(context, ColorIds.paletteColor12));
        return colors;
    }

    /**
     * Both the field and a null value are read at click time, so setting or clearing the listener
     * after holders exist still takes effect on them.
     */
    public void setColorListener(OnColorSelectedListener colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * The position indexes colors directly, so it must lie in 0 to size minus 1; with the default
     * list that is 0 to 11.
     */
    public void bindColor(ColorViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(this.colors.get(position));
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int value);
    }

    /**
     * This is an inner class rather than a static one, so the click handler can read the adapter's
     * colors and colorListener fields.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder {

        private View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorView = itemView.findViewById(ResourceIds.colorPickerView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a tap on a swatch does nothing.
                    if (colorListener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // a recycled holder reports the color it currently shows.
                        int currentColor = colors.get(ColorViewHolder.this.getAdapterPosition());
                        colorListener.onColorSelected(currentColor);
                    }
                }
            });
        }
    }
}
