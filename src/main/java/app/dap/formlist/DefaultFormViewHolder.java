/*
 * Renders a DefaultFormListItem into a card row. Its child values are sorted and split into left
 * and right text columns, and then the header colour, chevron, warning icon, delete label and
 * status capsules are set from the item's flags and counts. The constructor looks up the child
 * views once. bind runs on every reuse and first empties both columns and the capsule holder, so
 * views from the previous item never pile up. The text resolver for capsule labels comes lazily
 * from the Koin root scope, so it is looked up only when the first item with capsules is bound.
 */
package app.dap.formlist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import com.quarivo.mobilepro.dap.DapTextResolver;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

public final class DefaultFormViewHolder extends BaseViewHolder2 implements KoinComponent {
    /**
     * Holds the DapTextResolver once getLabels first reads it; the value is reused for the
     * holder's lifetime.
     */
    private final Lazy labelsLazy;

    private ImageView warningIcon;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    private LinearLayout footerLayout;
    private final TextView deleteLabel;
    private final LinearLayout capsuleHolder;
    private LinearLayout headerLayout;
    private ImageView chevronIcon;

    public DefaultFormViewHolder(View view) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "itemView");
        // The lambda runs only on the first getValue, so building a holder does not touch Koin.
        this.labelsLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new Function0() {
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DapTextResolver.class), null, null);
            }
        });
        this.warningIcon = view.findViewById(ResourceIds.ivIsFlagged);
        this.deleteLabel = view.findViewById(ResourceIds.tvDelete);
        this.capsuleHolder = view.findViewById(ResourceIds.llCapsuleHolder);
        this.chevronIcon = view.findViewById(ResourceIds.ivChevron);
        this.headerLayout = view.findViewById(ResourceIds.vgParams);
        this.leftColumn = view.findViewById(ResourceIds.vgLeft);
        this.rightColumn = view.findViewById(ResourceIds.vgRight);
        this.footerLayout = view.findViewById(ResourceIds.vgLabelsHolder);

    }

    /**
     * Builds a single-line text with an end ellipsis. Every standalone "null" word, in any case, is
     * removed before HTML parsing, so "NULL<b>x</b>" shows a bold x. The view id comes from the
     * title's hash, so items with the same title get the same id.
     */
    private final TextView createColumnText(DefaultListItem listItem) {
        TextView textView = new TextView(this.headerLayout.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each text fills its column's width and
        // is one line high.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setId(listItem.getTitle().hashCode());
        textView.setText(SpannedString.valueOf(Html.fromHtml(listItem.getValue().replaceAll("(?i)\\bnull\\b", ""))));
        return textView;
    }

    private final DapTextResolver getLabels() {
        return (DapTextResolver) this.labelsLazy.getValue();
    }

    /**
     * The item's own list is reordered by the two sorts below, because sortWith works in place, so
     * callers see the sorted order afterwards.
     */
    public final void bind(DefaultFormListItem defaultFormListItem) {
        Intrinsics.checkNotNullParameter(defaultFormListItem, "formListItem");
        this.leftColumn.removeAllViews();
        this.rightColumn.removeAllViews();
        this.capsuleHolder.removeAllViews();
        List items = defaultFormListItem.getItems();
        // There are two stable sorts in sequence, first by order and then by rowPosition, so
        // rowPosition is the main key and order breaks ties. Example: A(order 3, row 0), B(order
        // 1, row 1), C(order 2, row 0) becomes B, C, A after the first sort and C, A, B after the
        // second.
        if (items.size() > 1) {
            CollectionsKt.sortWith(items, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    return ComparisonsKt.compareValues(Integer.valueOf(((DefaultListItem) first).getOrder()), Integer.valueOf(((DefaultListItem) second).getOrder()));
                }
            });
        }
        List items2 = defaultFormListItem.getItems();
        if (items2.size() > 1) {
            CollectionsKt.sortWith(items2, new Comparator() {
                @Override
                public final int compare(Object first, Object second) {
                    return ComparisonsKt.compareValues(Integer.valueOf(((DefaultListItem) first).getRowPosition()), Integer.valueOf(((DefaultListItem) second).getRowPosition()));
                }
            });
        }
        // Both fonts are read from the app assets on each bind call.
        Context appContext = AppContextHolder.getInstance().getContext();
        Typeface boldFont = Typeface.createFromAsset(appContext != null ? appContext.getAssets() : null, "fonts/gilroy-bold.otf");
        Context appContext2 = AppContextHolder.getInstance().getContext();
        Typeface regularFont = Typeface.createFromAsset(appContext2 != null ? appContext2.getAssets() : null, "fonts/gilroy-regular.otf");
        Iterator it = defaultFormListItem.getItems().iterator();
        while (it.hasNext()) {
            DefaultListItem defaultListItem = (DefaultListItem) it.next();
            // Skips any value that is empty once every case-insensitive "null" substring is
            // removed and the rest is trimmed. "Null null" is skipped, but "nullable" becomes
            // "able" and is kept. Unlike createColumnText, this test removes "null" inside words
            // too.
            if (!Intrinsics.areEqual(StringsKt.trim(StringsKt.replace(defaultListItem.getValue(), "null", "", true)).toString(), "")) {
                TextView createColumnText = createColumnText(defaultListItem);
                // A columnPosition above 0 sends the text to the right column with gravity 5
                // (RIGHT). Zero or a negative value sends it to the left column with gravity 3
                // (LEFT).
                if (defaultListItem.getColumnPosition() > 0) {
                    createColumnText.setGravity(5);
                    // Only the first right-column text is set bold. Later ones keep the TextView
                    // default typeface, because no regular font is set on this branch.
                    if (this.rightColumn.getChildCount() < 1) {
                        createColumnText.setTypeface(boldFont);
                    }
                    this.rightColumn.addView(createColumnText);
                } else {
                    createColumnText.setGravity(3);
                    // After sorting, the left entry with the lowest rowPosition is bold and every
                    // later left entry is regular.
                    if (this.leftColumn.getChildCount() < 1) {
                        createColumnText.setTypeface(boldFont);
                    } else {
                        createColumnText.setTypeface(regularFont);
                    }
                    this.leftColumn.addView(createColumnText);
                }
            }
        }
        int c;
        // An enabled item hides the chevron and uses cardEnabled for the header. A disabled item
        // shows the chevron on cardDisabled.
        if (defaultFormListItem.isEnabled()) {
            this.chevronIcon.setVisibility(View.GONE);
            c = ContextCompat.getColor(this.headerLayout.getContext(), ColorIds.cardEnabled);
        } else {
            this.chevronIcon.setVisibility(View.VISIBLE);
            c = ContextCompat.getColor(this.headerLayout.getContext(), ColorIds.cardDisabled);
        }

        this.headerLayout.setBackgroundColor(c);
        // The red tint applies only when the item is both flagged and urgent. A flagged item that
        // is not urgent clears the filter, so a red tint from a recycled row does not carry over.
        if (defaultFormListItem.isFlagged()) {
            this.warningIcon.setVisibility(View.VISIBLE);
            if (defaultFormListItem.isUrgent()) {
                this.warningIcon.setColorFilter(ContextCompat.getColor(this.headerLayout.getContext(), android.R.color.holo_red_light), PorterDuff.Mode.SRC_ATOP);
            } else {
                this.warningIcon.setColorFilter(null);
            }
        } else {
            // When the item is not flagged the filter is not touched; the next flagged bind sets
            // or clears it.
            this.warningIcon.setVisibility(View.GONE);
        }

        this.deleteLabel.setText(LabelManager.getInstance().getLabel("lblDelete", 9));
        this.deleteLabel.setTypeface(regularFont);

        // This branch only ever sets the holder VISIBLE. When hasCapsules is false the holder
        // stays empty from the clear above but keeps whatever visibility it had before.
        if (defaultFormListItem.hasCapsules()) {
            this.capsuleHolder.setVisibility(View.VISIBLE);
            long openCount = defaultFormListItem.getOpenCount();
            long overdueCount = defaultFormListItem.getOverdueCount();

            int drawableId;

            // A count of 0 or below picks icOverdueNone, and 3 picks icOverdue. The count itself
            // is shown as decimal text, for example "3".
            if(overdueCount < 1){
                drawableId = DrawableRes.icOverdueNone;
            } else {
                drawableId = DrawableRes.icOverdue;
            }

            Context context = this.capsuleHolder.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            // The Overdue capsule comes first, then a 6dp spacer, then the Open capsule. The first
            // getLabels call here triggers the lazy Koin lookup.
            this.capsuleHolder.addView(FormViewsKt.createCapsule(context, drawableId, getLabels().resolveText("Overdue"), String.valueOf(overdueCount)));
            LinearLayout linearLayout = this.capsuleHolder;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "llCapsuleHolder");
            FormViewsKt.addSpacer(linearLayout);

            Context context2 = this.capsuleHolder.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");

            this.capsuleHolder.addView(FormViewsKt.createCapsule(context2, DrawableRes.icOpen, getLabels().resolveText("Open"), String.valueOf(openCount)));
        }

        // Both sizes are WRAP_CONTENT (-2). Replacing the params on each bind drops any margins or
        // weight the footer had in its layout.
        this.footerLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    }

    /**
     * Uses the global Koin context from KoinComponent's default implementation; labelsLazy
     * resolves through it.
     */
    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
