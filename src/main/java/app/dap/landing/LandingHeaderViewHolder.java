package app.dap.landing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.res2.ResourceIds;

public final class LandingHeaderViewHolder extends LandingViewHolder {
    private final ImageView icon;
    private final View divider;
    private final TextView title;

    public LandingHeaderViewHolder(View view) {
        super(view);
        this.icon = (ImageView) view.findViewById(ResourceIds.headerIcon);
        this.divider = view.findViewById(ResourceIds.headerDivider);
        this.title = (TextView) view.findViewById(ResourceIds.headerTitle);
    }

    @Override
    public void bind(LandingItem item, int position, LandingItemId selectedItemID, boolean isTodoSelected) {
        Context context = AppContextHolder.getInstance().getContext();
        Typeface createFromAsset = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-regular.otf");
        this.title.setTypeface(createFromAsset);
        // The title always comes from this label lookup, not from the item's own title.
        this.title.setText(LabelManager.getInstance().getLabel("lblMytodo", Integer.valueOf(9)));
        if (isTodoSelected) {
            // 4 is View.INVISIBLE, so the icon keeps its space, while 8 is View.GONE and removes
            // the divider from the layout.
            this.icon.setVisibility(4);
            this.divider.setVisibility(8);
        } else {
            this.icon.setVisibility(View.VISIBLE);
            this.divider.setVisibility(View.VISIBLE);
        }
        this.icon.setImageResource(item.getIcon());
    }
}
