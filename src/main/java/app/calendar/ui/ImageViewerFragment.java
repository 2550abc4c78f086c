/*
 * Pages through attachment images full screen, one ImageView per AttachmentEntity in images. It
 * opens on the page whose EntityId matches imageId. Both public fields must be set before
 * onCreateView runs, because the start page is picked only there. The adapter reads images each
 * time a page is counted or bound. Each bitmap is loaded through AttachmentProvider when its page
 * is bound, not up front.
 */
package app.calendar.ui;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;

import app.core.AttachmentProvider;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Shows the image attachments of one record full screen, one page each (tag
 * "calendar.image.fragment"). The screen that opens it sets images (AttachmentEntity rows) and
 * imageId, the EntityId of the tapped image, where paging starts.
 */
public class ImageViewerFragment extends BaseFragment {

    public ArrayList images = new ArrayList();
    public String imageId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_image_viewer, container, false);
        ViewPager2 pager = rootView.findViewById(ResourceIds.imageViewerPager);
        // The adapter is set before the start page is chosen, because ViewPager2 ignores
        // setCurrentItem while it has no pages.
        pager.setAdapter(new ImageAdapter());

        // An id that matches no image leaves the first image showing.
        for (int i = 0; images != null && i < images.size(); i++) {
            // The scan stops at the first match, so when two attachments share an EntityId, the
            // earlier page is shown.
            if (AppUtils.equalsOrBothEmpty(((AttachmentEntity) images.get(i)).EntityId, imageId)) {
                // Passing false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(i, false);
                break;
            }
        }
        return rootView;
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // ViewPager2 requires its pages to fill the pager, so any other size makes it throw.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER shows the whole image at its own aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        /**
         * The bitmap is loaded synchronously during the bind, on the thread RecyclerView binds on.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((ImageView) holder.itemView).setImageBitmap(AttachmentProvider.loadImage((AttachmentEntity) images.get(position)));
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty pager rather than an exception.
            return images == null ? 0 : images.size();
        }
    }
}
