/*
 * Shows a bottom sheet grid of drawable stickers and hands the tapped one to a listener as a
 * decoded Bitmap before the sheet closes. setupDialog inflates the shared grid layout, registers a
 * callback that dismisses the fragment when the sheet is swiped hidden, clears the container
 * background and attaches a three-column StickerAdapter. The adapter's item count, bound images
 * and click results all come from one array of drawable resource ids.
 */
package app.editor;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class StickerDialog extends BottomSheetDialogFragment {

    private OnStickerSelectedListener listener;
    /**
     * Dragging the sheet fully hidden dismisses the fragment instead of leaving a hidden dialog
     * attached.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View view, float v) {

        }

        @Override
        public void onStateChanged(View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                StickerDialog.this.dismiss();
            }
        }
    };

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
        // Cells are laid out three per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        rv.setLayoutManager(manager);
        rv.setAdapter(new StickerAdapter());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public class StickerAdapter extends RecyclerView.Adapter {

        /**
         * getItemCount, bindSticker and the click handler all index this one array, so adapter
         * position n always maps to the id at index n.
         */
        private int[] stickerIds = new int[0];

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSticker((StickerViewHolder) holder, position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.stickerItem, parent, false);
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return stickerIds.length;
        }

        public void bindSticker(StickerViewHolder holder, int position) {
            // The image view loads the drawable for this id for display; no Bitmap is decoded
            // until a tap.
            holder.stickerView.setImageResource(stickerIds[position]);
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            private ImageView stickerView;
            StickerViewHolder(View view) {
                super(view);
                stickerView = view.findViewById(ResourceIds.stickerImage);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            // The full bitmap is decoded from resources only on a tap with a
                            // listener set; BitmapFactory.decodeResource returns null when the
                            // resource cannot be decoded as a bitmap, and that null reaches the
                            // listener.
                            listener.onStickerSelected(BitmapFactory.decodeResource(getResources(), stickerIds[getLayoutPosition()]));
                        }
                        // The sheet closes after every tap, whether or not a listener is set.
                        dismiss();
                    }
                });
            }
        }
    }

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(Bitmap value);
    }
}
