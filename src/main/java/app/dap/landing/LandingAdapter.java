package app.dap.landing;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.extensions.ExtensionsKt;
import app.res2.LayoutIds;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class LandingAdapter extends RecyclerView.Adapter<LandingViewHolder> {
    private boolean isTodoSelected;
    /**
     * This is the same list object given to the constructor; updateItems changes it in place and
     * getItems returns it directly.
     */
    private final List<LandingItem> items;
    private final Function1<LandingItem, Unit> onItemClickListener;
    private LandingItemId selectedItemID;

    public LandingAdapter(List<LandingItem> list, Function1<LandingItem, Unit> onItemClickListener) {
        this.items = list;
        this.onItemClickListener = onItemClickListener;
        this.selectedItemID = LandingItemId.NONE;
    }

    public final void updateItems(List<LandingItem> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final List<LandingItem> getItems() {
        return this.items;
    }

    @Override
    public void onBindViewHolder(LandingViewHolder landingViewHolder, int position) {
        LandingItem landingItem = this.items.get(position);
        landingViewHolder.bind(landingItem, position, this.selectedItemID, this.isTodoSelected);
        landingViewHolder.itemView.setOnClickListener(view -> {
            // While the to-do list is shown, its header does not react to clicks
            if (!this.isTodoSelected || landingItem.getId() != LandingItemId.TODO) {
                this.onItemClickListener.invoke(landingItem);
            }
        });
    }

    @Override
    public LandingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LandingViewHolder landingViewHolder;
        // getItemViewType returns the enum's number, so 87 (HEADER) gets the header layout and 89
        // or 85 get a form-list row.
        if (LandingItemViewType.HEADER.getValue() == viewType) {
            View view = ExtensionsKt.inflate(parent, LayoutIds.LANDING_HEADER, false);
            landingViewHolder = new LandingHeaderViewHolder(view);
        } else {
            View view;
            // The layout is chosen only when a holder is created, so holders created before
            // setTodoSelected changes keep their earlier layout.
            if (!this.isTodoSelected) {
                view = ExtensionsKt.inflate(parent, LayoutIds.LANDING_ITEM, false);
            } else {
                view = ExtensionsKt.inflate(parent, LayoutIds.LANDING_ITEM_TODO, false);
            }
            landingViewHolder = new FormListItemHolder(view);
        }
        return landingViewHolder;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getViewType().getValue();
    }

    public final void setSelectedItem(LandingItemId selectedItemID) {
        this.selectedItemID = selectedItemID;
        if (this.isTodoSelected) {
            // A copy is passed because updateItems clears this.items before adding to it, so
            // passing the list itself would leave it empty. Without the to-do flag, the new id
            // shows up only on the next bind.
            updateItems(new ArrayList<>(this.items));
            notifyDataSetChanged();
        }
    }

    public final void setTodoSelected(boolean isTodoSelected) {
        this.isTodoSelected = isTodoSelected;
    }

}
