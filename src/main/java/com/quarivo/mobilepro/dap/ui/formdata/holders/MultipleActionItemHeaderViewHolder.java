/*
 * Binds the header row of a multiple-action-item control. The row shows a guide note, an optional
 * icon, an add button and a validation message. The button's label counts the action items already
 * stored for this record and control. bindView must store the cell first, because initGuideNote,
 * initStaticIcon and the click handler all read that field and return early when it is null.
 * Labels come from a DapTextResolver, which is fetched from Koin's root scope on first use.
 * Tapping the button hands the cell to the owning fragment's addActionItem, but only while that
 * fragment is still alive.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.text.StringsKt;

import app.calendar.CalendarActionItemRepository;
import app.core.AppContextHolder;
import app.extensions.ExtensionsKt;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.dap.store.entities.metadata.properties.StringProperty;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataRecyclerAdapter;

/**
 * A view holder for showing the multiple action item header in the form data view
 */
public final class MultipleActionItemHeaderViewHolder extends BaseViewHolder<DapCell.MultipleActionItemHeader> implements KoinComponent {
    private DapCell.MultipleActionItemHeader cell;
    /**
     * Resolved once, on the first getLabels call, in Koin's default lazy mode, with no qualifier
     * and no parameters.
     */
    private final Lazy<DapTextResolver> labelsDelegate = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new Function0<DapTextResolver>() {
        @Override
        public final DapTextResolver invoke() {
            return (DapTextResolver) MultipleActionItemHeaderViewHolder.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(DapTextResolver.class), null, null);
        }
    });

    private DapTextResolver getLabels() {
        return labelsDelegate.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public MultipleActionItemHeaderViewHolder(View view, FormDataRecyclerAdapter formDataRecyclerAdapter) {
        super(view, formDataRecyclerAdapter);

        Intrinsics.checkNotNullParameter(view, "itemView");
        Intrinsics.checkNotNullParameter(formDataRecyclerAdapter, "formDataRecyclerAdapter");
    }

    @Override
    public void bindView(DapCell.MultipleActionItemHeader item) {
        Intrinsics.checkNotNullParameter(item, "item");
        this.cell = item;
        initGuideNote();

        DapCell.MultipleActionItemHeader multipleActionItemHeader = this.cell;
        Intrinsics.checkNotNull(multipleActionItemHeader);
        StringProperty iconContent = multipleActionItemHeader.getControl().getProperties().getIconContent();
        String iconValue = iconContent != null ? iconContent.getValue() : null;
        // The static icon is drawn only when the icon content exists and its value has a
        // non-whitespace character; null, empty or blank values skip it.
        if (iconValue != null && !StringsKt.isBlank(iconValue)) {
            initStaticIcon();
        }

        Button button = (Button) itemView.findViewById(ResourceIds.add_action_items_button);

        // number of action items already stored for this record and control
        CalendarActionItemRepository repository = CalendarActionItemRepository.getInstance();
        DapCell.MultipleActionItemHeader recordCell = this.cell;
        Intrinsics.checkNotNull(recordCell);
        String recordUid = recordCell.getRecordUid();
        DapCell.MultipleActionItemHeader controlCell = this.cell;
        Intrinsics.checkNotNull(controlCell);
        // The count comes from the repository, not from item.getItemsCount(). The long is narrowed
        // to int, so a value above Integer.MAX_VALUE would wrap.
        int actionItemCount = (int) repository.getActionItemCount(recordUid, controlCell.getControlUid()).longValue();

        Context context = AppContextHolder.getInstance().getContext();
        button.setTypeface(Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-regular.otf"));

        // Example: if the resolver returns "Add Items" and 3 items are stored, the label reads
        // "+Add Items (3)".
        String buttonText = "+" + getLabels().resolveText("Add/ View Action Items") + " (" + actionItemCount + ")";
        // A deprecated item gets the label through withColor with a red hex colour; any other item
        // gets the plain string.
        button.setText(item.isDeprecated() ? ExtensionsKt.withColor(buttonText, "#D32E17") : buttonText);
        // The button is enabled only when the cell allows adding and its properties are enabled.
        button.setEnabled(item.getCanAddActionItems() && item.getProperties().getEnabled());
        button.setOnClickListener(v -> onAddActionItemClick(this, v));
        // The required background is chosen only for a required control with zero items; this test
        // uses the cell's own count, not the repository count shown in the label.
        button.setBackgroundResource(item.getProperties().getRequired() && item.getItemsCount() == 0 ? DrawableRes.button_required_background : DrawableRes.button_background);

        // Both branches set alpha, so a reused row never keeps the previous bind's dimming;
        // disabled rows are drawn at half opacity.
        if (!item.getProperties().getEnabled()) {
            button.setAlpha(0.5f);
        } else {
            button.setAlpha(1.0f);
        }

        // A zero count is passed to the validation lookup as null rather than 0: 2 items pass 2,
        // and none passes null.
        Integer itemsCount = item.getItemsCount() == 0 ? null : Integer.valueOf(item.getItemsCount());
        TextView validationErrorView = (TextView) itemView.findViewById(ResourceIds.validation_error_text);
        String validationError = getFormDataRecyclerAdapter().getValidationError(item.getControlUid(), null, itemsCount);
        // The error shows only while no action items are stored, and the text is cleared when it
        // is hidden.
        if (actionItemCount == 0) {
            // The error view may be missing from this layout, so every use of it is null-checked.
            if (validationErrorView != null) {
                validationErrorView.setVisibility(View.VISIBLE);
            }
            if (validationErrorView != null) {
                validationErrorView.setText(validationError);
            }
        } else {
            if (validationErrorView != null) {
                validationErrorView.setVisibility(View.GONE);
            }
            if (validationErrorView != null) {
                validationErrorView.setText("");
            }
        }
    }

    /**
     * Reads the cell when the click happens, so it acts on whatever was bound last; without a cell
     * or a live fragment it does nothing.
     */
    private static final void onAddActionItemClick(MultipleActionItemHeaderViewHolder holder, View view) {
        FormDataFragment fragment;
        DapCell.MultipleActionItemHeader multipleActionItemHeader = holder.cell;
        if (multipleActionItemHeader != null && (fragment = holder.getFormDataRecyclerAdapter().getWeakFragment().get()) != null) {
            fragment.addActionItem(multipleActionItemHeader);
        }
    }

    /**
     * Null-safe wrapper that passes the control's properties and the resolved labels to the
     * two-argument initGuideNote.
     */
    private final void initGuideNote() {
        DapCell.MultipleActionItemHeader multipleActionItemHeader = this.cell;
        if (multipleActionItemHeader == null) {
            return;
        }
        initGuideNote(multipleActionItemHeader.getControl().getProperties(), getLabels());
    }

    private final void initStaticIcon() {
        DapCell.MultipleActionItemHeader multipleActionItemHeader = this.cell;
        if (multipleActionItemHeader == null) {
            return;
        }
        // Passes both the control's properties and the cell's own properties, with false as the
        // third argument.
        initStaticIcon(multipleActionItemHeader.getControl().getProperties(), multipleActionItemHeader.getProperties(), false);
    }
}
