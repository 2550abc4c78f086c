/*
 * Adapter for a RecyclerView of summary cards built from one mixed list of items. getItemViewType
 * picks a view type from each item's runtime class, onCreateViewHolder builds the holder for that
 * type, and onBindViewHolder casts the item to the class the holder expects. The casts hold only
 * because the first two methods map the same classes to the same types. Holders get the adapter
 * itself and reach the fragment through getWeakFragment.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.AuditCardBinding;
import app.ui.bindings.CardLayoutBinding;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter;
import com.quarivo.mobilepro.dap.ui.formdata.holders.CardUnsupportedControlViewHolder;
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;

import app.extensions.ExtensionsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import app.res2.LayoutIds;

public final class DapSummaryCardAdapter extends RecyclerView.Adapter<CardBaseViewHolder<?>> implements KoinComponent {

    /**
     * Items of mixed classes; only the three classes tested in getItemViewType get a dedicated
     * card.
     */
    private ArrayList<Object> dataHolder;

    /**
     * Holds the fragment weakly; get() can return null once the fragment is gone, and the holders
     * check for that before use.
     */
    private final WeakReference<FormSummeryFragment> weakFragment;

    /**
     * Set to 29 in the constructor. It has to differ from the other types returned by
     * getItemViewType, or the earlier branch in onCreateViewHolder would take these items.
     */
    private final int TYPE_REPEATER_SUMMARY_CARD;

    public DapSummaryCardAdapter(WeakReference<FormSummeryFragment> weakFragment) {
        super();
        this.weakFragment = weakFragment;
        this.TYPE_REPEATER_SUMMARY_CARD = 29;
        this.dataHolder = new ArrayList<>();
    }

    public final ArrayList<Object> getDataHolder() {
        return this.dataHolder;
    }

    @Override
    public int getItemCount() {
        return this.dataHolder.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getOrNull gives null for an out-of-range position, and null matches no instanceof test,
        // so it falls through to TYPE_UNKNOWN.
        Object item = CollectionsKt.getOrNull(this.dataHolder, position);
        if (item instanceof DapCell.FileControl) {
            return FormDataRecyclerAdapter.TYPE_FILE_UPLOAD;
        }
        if (item instanceof DapCell.RelatedDocumentCard) {
            return FormDataRecyclerAdapter.TYPE_RELATED_DOCUMENT_CARD;
        }
        if (item instanceof RepeaterSummeryCard) {
            return this.TYPE_REPEATER_SUMMARY_CARD;
        }
        return FormDataRecyclerAdapter.TYPE_UNKNOWN;
    }

    /**
     * Swaps the list reference only; nothing here notifies the RecyclerView, so the caller must do
     * that after setting a new list.
     */
    public final void setDataHolder(ArrayList<Object> arrayList) {
        this.dataHolder = arrayList;
    }

    @Override
    public CardBaseViewHolder<?> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CardBaseViewHolder<?> cardBaseViewHolder;
        if (viewType == FormDataRecyclerAdapter.TYPE_FILE_UPLOAD) {
            // Inflated with no parent, so the root's XML layout params are not resolved against
            // the RecyclerView.
            AuditCardBinding binding = AuditCardBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
            cardBaseViewHolder = new CardFileUploadViewHolder(binding, this);
        } else if (viewType == FormDataRecyclerAdapter.TYPE_RELATED_DOCUMENT_CARD) {
            CardLayoutBinding binding = CardLayoutBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
            cardBaseViewHolder = new RelatedDocumentSummeryCardViewHolder(binding, this);
        } else if (viewType == this.TYPE_REPEATER_SUMMARY_CARD) {
            CardLayoutBinding binding = CardLayoutBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
            cardBaseViewHolder = new RepeaterSummeryCardViewHolder(binding, this);
        } else {
            // Any other view type is shown as an unsupported control
            View view = ExtensionsKt.inflateLayout(viewGroup, LayoutIds.card_unsupported_control, false);
            cardBaseViewHolder = new CardUnsupportedControlViewHolder(view, this);
        }
        return cardBaseViewHolder;
    }

    @Override
    public void onBindViewHolder(CardBaseViewHolder<?> holder, int position) {
        // An out-of-range position yields null and skips binding. Unsupported-control holders
        // match no branch and are left unbound.
        Object item = CollectionsKt.getOrNull(this.dataHolder, position);
        if (item != null) {
            // Each cast is valid only because onCreateViewHolder chose the holder from the same
            // item's class.
            if (holder instanceof CardFileUploadViewHolder) {
                ((CardFileUploadViewHolder) holder).bindView((DapCell.FileControl) item);
            } else if (holder instanceof RelatedDocumentSummeryCardViewHolder) {
                ((RelatedDocumentSummeryCardViewHolder) holder).bindView((DapCell.RelatedDocumentCard) item);
            } else if (holder instanceof RepeaterSummeryCardViewHolder) {
                ((RepeaterSummeryCardViewHolder) holder).bindView((RepeaterSummeryCard) item);
            }
        }
    }

    public final WeakReference<FormSummeryFragment> getWeakFragment() {
        return this.weakFragment;
    }

    @Override
    public Koin getKoin() {
        // Uses the KoinComponent default, which resolves the globally started Koin.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
