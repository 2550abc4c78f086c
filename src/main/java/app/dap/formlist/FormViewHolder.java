/*
 * Binds a FormListItem into a detail card. The item's strings at positions 0 to 9 fill ten fixed
 * text views, and each view is hidden when its text is empty. The card colour, sync icon and
 * capsule row are then set. The constructor captures the binding's views once, and each bind
 * overwrites every text, font and colour, so a reused holder shows nothing from the previous item.
 * The Context and the text resolver come lazily from the Koin root scope and are first read during
 * bind. The flag and capsule work is handed to FormItemBindingKt after the sync icon is set,
 * because the wrapper visibility depends on it.
 */
package app.dap.formlist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;
import app.res2.ColorIds;

import app.ui.bindings.DetailCardBinding;

import com.quarivo.mobilepro.dap.DapTextResolver;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import java.util.List;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

public final class FormViewHolder extends BaseViewHolder2 implements KoinComponent {
    /**
     * Resolved from Koin on first use and used only for the card colour lookups.
     */
    private final Lazy contextLazy;
    private final Lazy labelsLazy;

    private final DetailCardBinding binding;
    private final ImageView attachmentIcon;
    private final RelativeLayout capsuleWrapper;
    private final LinearLayout capsuleHolder;
    private final ImageView syncIcon;
    /**
     * Holds the bound item's title rather than its formUid; it starts empty and is replaced on
     * each bind.
     */
    private String formUid;

    public FormViewHolder(DetailCardBinding detailCardBinding) {
        super(detailCardBinding.getRoot());
        Intrinsics.checkNotNullParameter(detailCardBinding, "itemViewBinding");
        // The lambda runs only on the first getContext call, so Koin is not read while the holder
        // is built.
        this.contextLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new Function0() {
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
            }
        });

        this.binding = detailCardBinding;
        this.formUid = "";
        // The binding views take these roles: iconStart is the flag icon passed to bindFormItem,
        // headerLayout is the capsule wrapper, leftContainer is the capsule holder, and iconEnd is
        // the sync icon.
        ImageView ivHasAttachment = detailCardBinding.iconStart;
        Intrinsics.checkNotNullExpressionValue(ivHasAttachment, "ivHasAttachment");
        this.attachmentIcon = ivHasAttachment;
        RelativeLayout rlCapsuleWrapper = detailCardBinding.headerLayout;
        Intrinsics.checkNotNullExpressionValue(rlCapsuleWrapper, "rlCapsuleWrapper");
        this.capsuleWrapper = rlCapsuleWrapper;
        LinearLayout llCapsuleHolder = detailCardBinding.leftContainer;
        Intrinsics.checkNotNullExpressionValue(llCapsuleHolder, "llCapsuleHolder");
        this.capsuleHolder = llCapsuleHolder;
        ImageView ivSync = detailCardBinding.iconEnd;
        Intrinsics.checkNotNullExpressionValue(ivSync, "ivSync");
        this.syncIcon = ivSync;

        this.labelsLazy = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new Function0() {
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DapTextResolver.class), null, null);
            }
        });
    }

    /**
     * Puts the trimmed string at index i, parsed as HTML, into textView, or empty text when the
     * list is too short. The view is shown only when that raw trimmed text is non-empty. Example:
     * with 3 strings and i = 5 the text is empty and the view is GONE, while "<b></b>" counts as
     * non-empty and stays VISIBLE though it draws nothing.
     */
    private final void bindText(TextView textView, List list, int i) {
        CharSequence trimmed;
        String text;
        if (list.size() > i) {
            trimmed = StringsKt.trim((String) list.get(i));
            text = trimmed.toString();
        } else {
            text = "";
        }
        // A null textView skips every view update, but the font is still loaded.
        if (textView != null) {
            Spanned fromHtml = Html.fromHtml(text);
            Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(...)");
            textView.setText(SpannedString.valueOf(fromHtml));
        }
        Context appContext = AppContextHolder.getInstance().getContext();
        // Sets the regular font each time; bind then sets its own typeface straight after, which
        // for nameText is bold.
        Typeface regularFont = Typeface.createFromAsset(appContext != null ? appContext.getAssets() : null, "fonts/gilroy-regular.otf");
        if (textView != null) {
            textView.setTypeface(regularFont);
        }
        if (textView != null) {
            textView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private final Context getContext() {
        return (Context) this.contextLazy.getValue();
    }

    private final DapTextResolver getLabels() {
        return (DapTextResolver) this.labelsLazy.getValue();
    }

    public final void bind(FormListItem formListItem) {
        Intrinsics.checkNotNullParameter(formListItem, "formListItem");
        Context appContext = AppContextHolder.getInstance().getContext();
        Typeface regularFont = Typeface.createFromAsset(appContext != null ? appContext.getAssets() : null, "fonts/gilroy-regular.otf");
        Context appContext2 = AppContextHolder.getInstance().getContext();
        Typeface boldFont = Typeface.createFromAsset(appContext2 != null ? appContext2.getAssets() : null, "fonts/gilroy-bold.otf");
        this.formUid = formListItem.getTitle();
        // The root view's tag points to this holder, so code that has only the view can reach it.
        this.binding.getRoot().setTag(this);
        List items = formListItem.getItems();
        // The positions are fixed, so the order of the item's list decides which value lands in
        // which view. Index 0 is the name, 9 is the date, and indexes 1 to 8 fill the views in
        // between.
        bindText(this.binding.nameText, items, 0);
        this.binding.nameText.setTypeface(boldFont);
        bindText(this.binding.statusText, items, 1);
        this.binding.statusText.setTypeface(regularFont);
        bindText(this.binding.typeText, items, 2);
        this.binding.typeText.setTypeface(regularFont);
        bindText(this.binding.countText, items, 3);
        this.binding.countText.setTypeface(regularFont);
        bindText(this.binding.valueText, items, 4);
        this.binding.valueText.setTypeface(regularFont);
        bindText(this.binding.noteText, items, 5);
        this.binding.noteText.setTypeface(regularFont);
        bindText(this.binding.idText, items, 6);
        this.binding.idText.setTypeface(regularFont);
        bindText(this.binding.amountText, items, 7);
        this.binding.amountText.setTypeface(regularFont);
        bindText(this.binding.totalText, items, 8);
        this.binding.totalText.setTypeface(regularFont);
        bindText(this.binding.dateText, items, 9);
        this.binding.dateText.setTypeface(regularFont);
        // Forces the name visible even when string 0 is missing or blank and bindText has hidden
        // it.
        this.binding.nameText.setVisibility(View.VISIBLE);


        CardView card = this.binding.card;
        int color;
        // The sync icon must be set before bindFormItem runs, because its visibility decides
        // whether the capsule wrapper is shown.
        if (formListItem.isEnabled()) {
            this.syncIcon.setVisibility(View.GONE);
            color = ContextCompat.getColor(getContext(), ColorIds.cardEnabled);
        } else {
            this.syncIcon.setVisibility(View.VISIBLE);
            color = ContextCompat.getColor(getContext(), ColorIds.cardDisabled);
        }
        card.setCardBackgroundColor(color);

        FormItemBindingKt.bindFormItem(formListItem, attachmentIcon, capsuleWrapper, capsuleHolder, syncIcon, getLabels());
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

}
