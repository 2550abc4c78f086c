/*
 * Shows a bottom sheet grid of characters built from a string array of hex code points, and passes
 * the tapped character to a listener before the sheet closes. setupDialog inflates the shared grid
 * layout, registers a callback that dismisses the fragment when the sheet is swiped hidden, clears
 * the container background and attaches a five-column FontAdapter. The adapter loads its entries
 * once, when it is created, by decoding each array entry with hexToString. Every label is drawn
 * with the same asset typeface.
 */
package app.editor;

import app.res2.ArrayRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class FontPickerDialog extends BottomSheetDialogFragment {

    private OnFontSelectedListener listener;
    /**
     * Dismissing on STATE_HIDDEN removes the fragment once the user drags the sheet off screen, so
     * a hidden but still attached dialog is not left behind.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View view, float v) {

        }

        @Override
        public void onStateChanged(View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                FontPickerDialog.this.dismiss();
            }
        }
    };

    // Turns an entry such as "0x1F600" into the text of that code point
    private String hexToString(String hex) {
        try {
            // substring(2) drops the two-character prefix and parses the rest as base 16. For
            // example, "0x1F600" parses to 128512, which toChars turns into a surrogate pair of
            // two chars. Each entry therefore needs at least two characters and must hold a valid
            // code point.
            int codePoint = Integer.parseInt(hex.substring(2), 16);
            return new String(Character.toChars(codePoint));
        } catch (NumberFormatException e) {
            // A body that is not valid hex becomes an empty string, so that entry still takes a
            // grid cell but shows no text.
            return "";
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Get the content View
        View contentView = View.inflate(getContext(), LayoutIds.bottomSheetGrid, null);
        dialog.setContentView(contentView);
        // Set the BottomSheetCallback
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }
        // Make the sheet container transparent
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // initialize RecyclerView and adapter
        RecyclerView rv = contentView.findViewById(ResourceIds.gridRecycler);
        // Cells are laid out five per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5);
        rv.setLayoutManager(manager);
        rv.setAdapter(new FontPickerDialog.FontAdapter());
    }

    public class FontAdapter extends RecyclerView.Adapter {
        /**
         * This initializer runs when setupDialog constructs the adapter, so the fragment must
         * already have an activity; the list is never reloaded afterwards.
         */
        private ArrayList<String> fonts = loadFonts(FontPickerDialog.this.getActivity());

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFont((FontViewHolder) holder, position);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.fontItem, parent, false);
            return new FontViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }

        public void bindFont(FontViewHolder holder, int position) {
            holder.fontLabel.setText(fonts.get(position));
            // The typeface is created from the asset file on each bind, and the same face is
            // applied to every cell.
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gilroy-thin.otf");
            holder.fontLabel.setTypeface(typeface);
        }

        class FontViewHolder extends RecyclerView.ViewHolder {
            private TextView fontLabel;
            FontViewHolder(View view) {
                super(view);
                fontLabel = view.findViewById(ResourceIds.fontLabel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // getLayoutPosition picks the entry under the tapped cell, matching
                            // the order of the array.
                            listener.onFontSelected(fonts.get(getLayoutPosition()));
                        }
                        // The sheet closes after every tap, whether or not a listener is set.
                        dismiss();
                    }
                });
            }
        }
    }

    /**
     * Returns one string per array entry, in array order, so adapter position n shows the decoded
     * form of array index n.
     */
    public ArrayList<String> loadFonts(Context context) {
        ArrayList<String> fonts = new ArrayList<>();
        String[] textFonts = context.getResources().getStringArray(ArrayRes.codePoints);
        for (String font : textFonts) {
            fonts.add(hexToString(font));
        }
        return fonts;
    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFontSelectedListener {
        void onFontSelected(String font);
    }
}
