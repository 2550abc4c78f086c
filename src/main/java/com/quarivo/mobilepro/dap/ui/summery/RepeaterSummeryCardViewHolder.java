/*
 * Renders one repeater summary card by filling the card layout's content LinearLayout with
 * generated TextViews. A Context and the text resolver come from Koin through lazy delegates
 * backed by the two injector classes, and the holder itself is the KoinComponent they query. The
 * constructor converts fixed dp margins to pixels once. On every bind, bindView clears the layout
 * and rebuilds it from the item's delimited record string, so rows from a previous item never
 * linger. An empty record, or one whose parts are all blank, produces a single missing-data
 * message instead.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import org.koin.mp.KoinPlatformTools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppContextHolder;

import app.ui.bindings.CardLayoutBinding;

import com.quarivo.mobilepro.dap.DapTextResolver;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class RepeaterSummeryCardViewHolder extends CardBaseViewHolder<RepeaterSummeryCard> implements KoinComponent {
    /**
     * Refreshed from the binding at each bind, and null-checked before each add.
     */
    private LinearLayout layoutToInsertSubviews;
    private final CardLayoutBinding itemViewBinding;
    private final int leftRightMargin;
    private final int topBottomMargin;
    /**
     * Resolved on first access; the constructor already forces it when computing margins.
     */
    private final Lazy contextDelegate;
    private final Lazy labelsDelegate;

    public RepeaterSummeryCardViewHolder(CardLayoutBinding itemViewBinding, DapSummaryCardAdapter adapter) {
        super(itemViewBinding.getRoot(), adapter);
        Intrinsics.checkNotNullParameter(itemViewBinding, "itemViewBinding");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        this.itemViewBinding = itemViewBinding;
        final KoinPlatformTools koinPlatformTools = KoinPlatformTools.INSTANCE;
        // Both delegates must be assigned before the margin lines below, because getContext()
        // reads contextDelegate and would find a null field otherwise.
        this.contextDelegate = LazyKt.lazy(koinPlatformTools.defaultLazyMode(),
                new RepeaterContextInjector(this, null, null));
        this.labelsDelegate = LazyKt.lazy(koinPlatformTools.defaultLazyMode(),
                new RepeaterLabelsInjector(this, null, null));
        // The cast truncates: at density 2.625 the side margin is 10.5 → 10 px and the vertical
        // one 5.25 → 5 px.
        this.leftRightMargin = (int) (getContext().getResources().getDisplayMetrics().density * 4);
        this.topBottomMargin = (int) (getContext().getResources().getDisplayMetrics().density * 2);
    }

    private final Context getContext() {
        return (Context) this.contextDelegate.getValue();
    }

    private final DapTextResolver getLabels() {
        return (DapTextResolver) this.labelsDelegate.getValue();
    }

    public final CardLayoutBinding getItemViewBinding() {
        return this.itemViewBinding;
    }

    @Override
    public void bindView(RepeaterSummeryCard item) {
        int leftRightMargin;
        int topBottomMargin;
        Intrinsics.checkNotNullParameter(item, "item");
        // Holders are reused across items, so the old rows are removed before new ones are added.
        this.layoutToInsertSubviews = this.itemViewBinding.contentLayout;
        LinearLayout linearLayout = this.layoutToInsertSubviews;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        // Fonts are loaded from assets through the application-wide context holder, not the Koin
        // context, and are reloaded on each bind.
        Context regularContext = AppContextHolder.getInstance().getContext();
        Typeface typeface = Typeface.createFromAsset(
                regularContext != null ? regularContext.getAssets() : null, "fonts/gilroy-regular.otf");
        Context context = AppContextHolder.getInstance().getContext();
        Typeface typefaceBold = Typeface.createFromAsset(
                context != null ? context.getAssets() : null, "fonts/gilroy-bold.otf");
        // An empty record gets a plain regular-weight message in the default color, unlike the
        // bold, colored message used when every part is blank.
        if (item.getRepeaterRecordItem().length() == 0) {
            TextView tvKeyView = new TextView(getContext());
            tvKeyView.setTextSize(14.0f);
            tvKeyView.setText(getLabels().resolveText("Data Missing"));
            tvKeyView.setTypeface(typeface);
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            leftRightMargin = this.leftRightMargin;
            topBottomMargin = this.topBottomMargin;
            layoutParams.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
            tvKeyView.setLayoutParams(layoutParams);
            LinearLayout linearLayout2 = this.layoutToInsertSubviews;
            if (linearLayout2 != null) {
                linearLayout2.addView(tvKeyView);
            }
        } else {
            // Kotlin split with limit 0 keeps every piece, including empty ones at the ends; e.g.
            // "Site A@#@ @#@true@#@null" gives four parts, shown as "Site A" (the heading), "YES"
            // and "NO", with the blank part skipped.
            List<String> splitString = StringsKt.split(item.getRepeaterRecordItem(), new String[]{"@#@"}, false, 0);
            int viewCounter = 0;
            // Shows at most five non-blank values; the first one is the bold, black heading
            for (String part : splitString) {
                // viewCounter counts only rendered rows, so a blank part does not use up one of
                // the five slots; the blank test trims, but the literal matches below use the
                // untrimmed part, so " true" is rendered as HTML.
                if (viewCounter <= 4 && !Intrinsics.areEqual(StringsKt.trim(part).toString(),
                        "")) {
                    TextView tvKeyView2 = new TextView(getContext());
                    tvKeyView2.setTextSize(viewCounter == 0 ? 14.0f : 12.0f);
                    tvKeyView2.setTypeface(viewCounter == 0 ? typefaceBold : typeface);
                    if (viewCounter == 0) {
                        tvKeyView2.setTextColor(Color.BLACK);
                    }
                    // Each row is single-line with an end ellipsis, so long values are cut off
                    // rather than wrapped.
                    tvKeyView2.setMaxLines(1);
                    tvKeyView2.setEllipsize(TextUtils.TruncateAt.END);
                    Spanned spanned;
                    // A string switch: the hash selects a case and equals confirms it, so another
                    // string with the same hash falls through to HTML rendering. The exact words
                    // true, false and null become YES, NO and NO; any other value is parsed as
                    // HTML and set as styled text.
                    switch (part.hashCode()) {
                        case 3569038:
                            if (part.equals("true")) {
                                tvKeyView2.setText("YES");
                                break;
                            } else {
                                spanned = Html.fromHtml(part);
                                Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(...)");
                                tvKeyView2.setText(SpannedString.valueOf(spanned));
                                break;
                            }
                        case 97196323:
                            if (part.equals("false")) {
                                tvKeyView2.setText("NO");
                                break;
                            } else {
                                spanned = Html.fromHtml(part);
                                Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(...)");
                                tvKeyView2.setText(SpannedString.valueOf(spanned));
                                break;
                            }
                        case 3392903:
                            if (part.equals("null")) {
                                tvKeyView2.setText("NO");
                                break;
                            } else {
                                spanned = Html.fromHtml(part);
                                Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(...)");
                                tvKeyView2.setText(SpannedString.valueOf(spanned));
                                break;
                            }
                        default:
                            spanned = Html.fromHtml(part);
                            Intrinsics.checkNotNullExpressionValue(spanned, "fromHtml(...)");
                            tvKeyView2.setText(SpannedString.valueOf(spanned));
                            break;
                    }
                    // Each row spans the layout width, with the margins computed in the
                    // constructor.
                    ViewGroup.MarginLayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    leftRightMargin = this.leftRightMargin;
                    topBottomMargin = this.topBottomMargin;
                    layoutParams2.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
                    tvKeyView2.setLayoutParams(layoutParams2);
                    LinearLayout linearLayout3 = this.layoutToInsertSubviews;
                    if (linearLayout3 != null) {
                        linearLayout3.addView(tvKeyView2);
                    }
                    viewCounter++;
                }
            }
            // Reached when the record was non-empty but every part was blank, e.g. "@#@ @#@".
            if (viewCounter == 0) {
                TextView tvKeyView3 = new TextView(getContext());
                tvKeyView3.setTextSize(14.0f);
                tvKeyView3.setText(getLabels().resolveText("Data Missing"));
                tvKeyView3.setTextColor(Color.parseColor("#D32E17"));
                tvKeyView3.setTypeface(typefaceBold);
                ViewGroup.MarginLayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                leftRightMargin = this.leftRightMargin;
                topBottomMargin = this.topBottomMargin;
                layoutParams3.setMargins(leftRightMargin, topBottomMargin, leftRightMargin, topBottomMargin);
                tvKeyView3.setLayoutParams(layoutParams3);
                LinearLayout linearLayout4 = this.layoutToInsertSubviews;
                if (linearLayout4 != null) {
                    linearLayout4.addView(tvKeyView3);
                }
            }
        }
    }

    @Override
    public Koin getKoin() {
        // Uses the interface's default Koin instance, which the two injectors query for its root
        // scope.
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
