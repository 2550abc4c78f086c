/*
 * Shows related document uids as selectable cards in a RecyclerView. The adapter holds the uid
 * strings and replaces them through setDataHolder, which diffs the old and new lists and
 * dispatches the changes. On bind, each view holder asks the fragment's view model for the
 * document's info values and adds one text view per value to its content layout. It also shows a
 * check image when the uid is in the view model's selected set. Tapping a card toggles that uid in
 * the selected set, within an optional limit, and then asks the fragment to refresh its bar.
 */
package com.quarivo.mobilepro.dap.ui.formdata;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.bindings.RelatedDocumentCardBinding;

import app.core.AppContextHolder;

import app.extensions.ExtensionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class RelatedDataListRecyclerAdapter extends RecyclerView.Adapter implements KoinComponent {

    public final static Companion Companion = new Companion(null);
    /**
     * Returned for every position by getItemViewType.
     */
    public final static int TYPE_RELATED_DOCUMENT_CARD = 107;

    /**
     * Held weakly so the adapter does not keep the fragment alive. Every get() result is
     * null-checked, so a cleared reference makes binds and taps skip the view model work.
     */
    private final WeakReference<RelatedDataListFragment> weakFragment;
    /**
     * The previous list, kept only so diffCallback can compare it with dataHolder while
     * setDataHolder runs.
     */
    private ArrayList<String> oldDataHolder = new ArrayList<>();
    private ArrayList<String> dataHolder = new ArrayList<>();

    /**
     * RecyclerView reuses holders for other positions, so bindView resets the holder's state on
     * every bind: cell, textCount and the cached views.
     */
    public final class RelatedDocumentCardWithSelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, KoinComponent {

        private final Lazy contextLazy;
        private String cell;
        private final int leftRightMargin;
        private LinearLayout layoutToInsertSubviews;
        private int textCount;
        private ImageView imageView;
        private final int topBottomMargin;
        private final RelatedDocumentCardBinding binding;

        public RelatedDocumentCardWithSelectionViewHolder(RelatedDocumentCardBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;

            // Context is resolved lazily from the Koin root scope
            this.contextLazy = LazyKt.lazy(
                    KoinPlatformTools.INSTANCE.defaultLazyMode(),
                    new Function0<Object>() {
                        @Override
                        public Object invoke() {
                            return RelatedDocumentCardWithSelectionViewHolder.this.getKoin().getScopeRegistry().getRootScope().get(
                                    Reflection.getOrCreateKotlinClass(Context.class),
                                    null,
                                    null);
                        }
                    });

            // The cast applies after the multiply. A density of 2.625 gives a margin of 21 px.
            // This also resolves the lazy context at construction.
            this.leftRightMargin = (int) (getContext().getResources().getDisplayMetrics().density * 8);
            // With a density of 2.625 this gives 7 px, because 7.875 is truncated.
            this.topBottomMargin = (int) (getContext().getResources().getDisplayMetrics().density * 3);
        }

        private final Context getContext() {
            return (Context) this.contextLazy.getValue();
        }

        // Adds one text view per non-blank value, or a single blank one if nothing was added
        private static final Unit showRelatedDocumentInfo(RelatedDocumentCardWithSelectionViewHolder holder, ArrayList list) {
            Intrinsics.checkNotNullParameter(list, "it");
            int addedCount = 0;
            // bindView resets textCount to 0, so only the first result delivered after a bind adds
            // value views.
            if (holder.textCount == 0) {
                holder.textCount++;
                int index = 0;
                for (Object obj : list) {
                    int nextIndex = index + 1;
                    // index turns negative only through int overflow, on a list with more than
                    // Integer.MAX_VALUE elements; in that case this call throws.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    String value = (String) obj;
                    // index counts blank values too, so only the list's first element can get the
                    // large text. For ["", "A", "B"], both views use 12 sp.
                    if (!StringsKt.isBlank(value)) {
                        addedCount++;
                        TextView createTextSubView = holder.createTextSubView(index, value);
                        LinearLayout linearLayout = holder.layoutToInsertSubviews;
                        if (linearLayout != null) {
                            linearLayout.addView(createTextSubView);
                        }
                    }
                    index = nextIndex;
                }
            }
            if (addedCount == 0) {
                TextView createTextSubView2 = holder.createTextSubView(0, " ");
                LinearLayout linearLayout2 = holder.layoutToInsertSubviews;
                if (linearLayout2 != null) {
                    linearLayout2.addView(createTextSubView2);
                }
            }
            return Unit.INSTANCE;
        }

        private final TextView createTextSubView(int position, String fieldValue) {
            AssetManager assets;
            // The typeface comes from the assets of the context held by AppContextHolder, while
            // the view itself is built with the Koin-resolved context.
            Context context = AppContextHolder.getInstance().getContext();
            Typeface typeface = Typeface.createFromAsset((context == null || (assets = context.getAssets()) == null) ? null : assets, "fonts/gilroy-regular.otf");
            TextView textView = new TextView(getContext());

            // Position 0 gets 16 sp and every later position gets 12 sp.
            textView.setTextSize(position == 0 ? 16.0f : 12.0f);
            textView.setText(fieldValue);
            textView.setTypeface(typeface);

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the margins are the pixel
            // values computed in the constructor.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(this.leftRightMargin, this.topBottomMargin, this.leftRightMargin, this.topBottomMargin);
            textView.setLayoutParams(layoutParams);

            return textView;
        }

        public final RelatedDocumentCardBinding getBinding() {
            return this.binding;
        }

        public final void bindView(String item) {
            Intrinsics.checkNotNullParameter(item, "item");
            // cell records which uid the holder currently shows; both the info callback and
            // onClick read it.
            this.cell = item;
            LinearLayout linearLayout = this.binding.contentLayout;
            this.layoutToInsertSubviews = linearLayout;
            this.imageView = binding.selectedImage;

            if (linearLayout != null) {
                // Clears the views added for whatever uid this recycled holder showed before.
                linearLayout.removeAllViews();
            }
            this.textCount = 0;
            RelatedDataListFragment relatedDataListFragment = RelatedDataListRecyclerAdapter.this.getWeakFragment().get();
            if (!(relatedDataListFragment == null || relatedDataListFragment.getViewModel() == null)) {
                RelatedDataListViewModel viewModel = relatedDataListFragment.getViewModel();
                LiveData relatedDocumentInfoAsArrayLiveData = viewModel.getRelatedDocumentInfoAsArrayLiveData(item);
                if (relatedDocumentInfoAsArrayLiveData != null) {
                    // The holder may have been rebound to another uid by the time the info
                    // arrives. The result is therefore applied only while cell still equals the
                    // item captured here.
                    ExtensionsKt.observeOnce(relatedDocumentInfoAsArrayLiveData, result -> Intrinsics.areEqual(this.cell, item) ? showRelatedDocumentInfo(this, (ArrayList) result) : Unit.INSTANCE);
                }
            }
            RelatedDataListFragment relatedDataListFragment2 = RelatedDataListRecyclerAdapter.this.getWeakFragment().get();
            if (!(relatedDataListFragment2 == null || relatedDataListFragment2.getViewModel() == null)) {
                RelatedDataListViewModel viewModel2 = relatedDataListFragment2.getViewModel();
                // The check image is set on every bind because a recycled holder may still show
                // the previous item's selection state.
                if (viewModel2.getSelectedUids().contains(item)) {
                    ImageView imageView2 = this.imageView;
                    if (imageView2 != null) {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    ImageView imageView3 = this.imageView;
                    if (imageView3 != null) {
                        imageView3.setVisibility(View.GONE);
                    }
                }
            }
            View view = this.layoutToInsertSubviews;
            if (view != null) {
                // Taps register on the content layout only, and onClick ignores any other view.
                view.setOnClickListener(this);
            }

        }

        @Override
        public void onClick(View view) {
            if (Intrinsics.areEqual(view, this.layoutToInsertSubviews)) {
                String str = this.cell;
                if (str != null) {
                    RelatedDataListFragment relatedDataListFragment = RelatedDataListRecyclerAdapter.this.getWeakFragment().get();
                    if (relatedDataListFragment != null) {
                        // Tapping a selected uid removes it. An unselected uid is added unless the
                        // view model has a nonzero record section count that excluded plus
                        // selected uids already reach.
                        if (relatedDataListFragment.getViewModel().getSelectedUids().contains(this.cell)) {
                            relatedDataListFragment.getViewModel().getSelectedUids().remove(this.cell);
                        } else {
                            Integer recordSectionCount = relatedDataListFragment.getViewModel().getRecordSectionCount();
                            if (recordSectionCount != null && recordSectionCount.intValue() != 0) {
                                Integer recordSectionCount2 = relatedDataListFragment.getViewModel().getRecordSectionCount();
                                Intrinsics.checkNotNull(recordSectionCount2);
                                // For example, a count of 5 with 2 excluded and 3 selected gives 5
                                // > 5, which is false, so the tap adds nothing.
                                if (recordSectionCount2.intValue() > relatedDataListFragment.getViewModel().getExcludeUids().size() + relatedDataListFragment.getViewModel().getSelectedUids().size()) {
                                    relatedDataListFragment.getViewModel().getSelectedUids().add(this.cell);
                                }
                            } else {
                                // A null or zero record section count means there is no limit.
                                relatedDataListFragment.getViewModel().getSelectedUids().add(this.cell);
                            }
                        }
                        // Visibility follows the set after the toggle, so a tap refused by the
                        // limit leaves the image hidden.
                        if (relatedDataListFragment.getViewModel().getSelectedUids().contains(this.cell)) {
                            ImageView imageView = this.imageView;
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ImageView imageView2 = this.imageView;
                            if (imageView2 != null) {
                                imageView2.setVisibility(View.GONE);
                            }
                        }
                        relatedDataListFragment.refreshBar();
                    }
                }
            }
        }

        @Override
        public Koin getKoin() {
            return KoinComponent.DefaultImpls.getKoin(this);
        }
    }

    public RelatedDataListRecyclerAdapter(WeakReference<RelatedDataListFragment> weakFragment) {
        super();
        this.weakFragment = weakFragment;
    }

    /**
     * Reads both list fields as they are when calculateDiff runs, so setDataHolder must assign
     * both before calling it.
     */
    private final DiffUtil.Callback diffCallback = new DiffUtil.Callback() {

        @Override
        public int getOldListSize() {
            return oldDataHolder.size();
        }

        @Override
        public int getNewListSize() {
            return dataHolder.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Any old position counts as the same item as any new one. Differences therefore show
            // up through areContentsTheSame as changes to positions matched in order, and any
            // length difference shows up as insertions or removals.
            return true;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            return Intrinsics.areEqual(dataHolder.get(newItemPosition), oldDataHolder.get(oldItemPosition));
        }
    };

    @Override
    public RelatedDocumentCardWithSelectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        RelatedDocumentCardBinding inflate = RelatedDocumentCardBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return new RelatedDocumentCardWithSelectionViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // getOrNull returns null for a position outside dataHolder, and such a position is left
        // unbound.
        String item = (String) CollectionsKt.getOrNull(this.dataHolder, position);
        if (item != null) {
            if (viewHolder instanceof RelatedDocumentCardWithSelectionViewHolder) {
                ((RelatedDocumentCardWithSelectionViewHolder) viewHolder).bindView(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.dataHolder.size();
    }

    /**
     * Returns the live list. Changing it in place runs no diff and notifies nothing, unlike
     * setDataHolder.
     */
    public final ArrayList<String> getDataHolder() {
        return this.dataHolder;
    }

    public final WeakReference<RelatedDataListFragment> getWeakFragment() {
        return this.weakFragment;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same card type, so onCreateViewHolder ignores viewType.
        return TYPE_RELATED_DOCUMENT_CARD;
    }

    /**
     * oldDataHolder takes the outgoing list before dataHolder is replaced, because diffCallback
     * reads both. The passed list itself becomes dataHolder.
     */
    public final void setDataHolder(ArrayList<String> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.oldDataHolder = this.dataHolder;
        this.dataHolder = value;
        DiffUtil.DiffResult calculateDiff = DiffUtil.calculateDiff(this.diffCallback);
        Intrinsics.checkNotNullExpressionValue(calculateDiff, "calculateDiff(...)");
        // Sends the computed insertions, removals and changes to this adapter, so only the
        // affected rows are updated.
        calculateDiff.dispatchUpdatesTo(this);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
