/*
 * Card for one related-document cell in the summary list. bindView clears the card and asks the
 * fragment's view model for the document's display values as LiveData. When those arrive,
 * onDocumentInfoLoaded adds up to five text rows and then a notes input, which NotesTextWatcher
 * links back to the cell. A bind counter throws away results that belong to an earlier bind once
 * the holder has been reused. A click passes the cell and the data-missing flag to the fragment,
 * but only if the cell allows its link to be deleted. The Context and the text labels come lazily
 * from Koin.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.LiveData;

import app.ui.bindings.CardLayoutBinding;

import com.quarivo.mobilepro.dap.DapTextResolver;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import app.core.AppContextHolder;

import app.extensions.ExtensionsKt;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.mp.KoinPlatformTools;

import app.res2.LayoutIds;
import app.res.ViewIds;

public final class RelatedDocumentSummeryCardViewHolder extends CardBaseViewHolder<DapCell.RelatedDocumentCard> implements KoinComponent {
    /**
     * The cell bound now; each bindView replaces it. The click handler and NotesTextWatcher read
     * it.
     */
    private DapCell.RelatedDocumentCard cell;

    /**
     * The binding's content layout; each bind appends its rows and then the notes view here.
     */
    private LinearLayout layoutToInsertSubviews;
    private final CardLayoutBinding binding;
    private final Lazy contextLazy;
    private CardView view_card;
    private final Lazy labelsLazy;
    private final int leftRightMargin;

    private final int topBottomMargin;
    /**
     * Reset on each bind and set only when a loaded value matches the data-missing text. It stays
     * false until the values arrive, and a click passes its current state on.
     */
    private boolean isDataMissing;
    /**
     * Goes up on every bind. A load callback compares the value it captured against the current
     * one. Example: binding cell A makes it 1 and binding cell B makes it 2, so A's late callback
     * sees 1 != 2 and leaves the views alone.
     */
    private int bindGeneration;

    public RelatedDocumentSummeryCardViewHolder(CardLayoutBinding cardLayoutBinding, DapSummaryCardAdapter dapSummaryCardAdapter) {
        super(cardLayoutBinding.getRoot(), dapSummaryCardAdapter);
        this.binding = cardLayoutBinding;
        KoinPlatformTools koinPlatformTools = KoinPlatformTools.INSTANCE;
        // Qualifier and parameters are null. The Koin lookups run on the first getContext or
        // getLabels call, and the margin lines below make that call for the Context during
        // construction.
        this.contextLazy = LazyKt.lazy(koinPlatformTools.defaultLazyMode(), new RelatedDocumentContextInjector(this, null, null));
        this.labelsLazy = LazyKt.lazy(koinPlatformTools.defaultLazyMode(), new RelatedDocumentLabelsInjector(this, null, null));
        // The scaled margin is truncated: at 2.75 the side margin is 11 px.
        this.leftRightMargin = (int) (getContext().getResources().getDisplayMetrics().density * 4);
        // Also truncated: at a density of 2.75, 5.5 becomes a 5 px top and bottom margin.
        this.topBottomMargin = (int) (getContext().getResources().getDisplayMetrics().density * 2);
    }

    @Override
    public void bindView(DapCell.RelatedDocumentCard relatedDocumentCard) {
        this.cell = relatedDocumentCard;
        this.isDataMissing = false;
        // Captured by the load callback for the stale-result check against bindGeneration.
        final int generation = ++this.bindGeneration;
        Context context = AppContextHolder.getInstance().getContext();
        // Both typefaces are created from assets on every bind. They use the context from
        // AppContextHolder, not the context injected into this holder.
        final Typeface regularTypeface = Typeface.createFromAsset(context != null ? context.getAssets() : null, "fonts/gilroy-regular.otf");
        Context context2 = AppContextHolder.getInstance().getContext();
        final Typeface boldTypeface = Typeface.createFromAsset(context2 != null ? context2.getAssets() : null, "fonts/gilroy-bold.otf");
        LinearLayout linearLayout = this.binding.contentLayout;
        this.layoutToInsertSubviews = linearLayout;
        // The holder may be reused for another cell; without clearing, the old rows would stay
        // above the new ones.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        this.view_card = this.binding.card;
        // If the fragment, its view model or the LiveData is missing, no rows and no notes view
        // are added. The click listener is still set.
        FormSummeryFragment formSummeryFragment = getAdapter().getWeakFragment().get();
        if (formSummeryFragment != null) {
            FormDataViewModel formDataViewModel = formSummeryFragment.getFormDataViewModel();
            if (formDataViewModel != null) {
                LiveData relatedDocumentInfoAsArrayLiveData = formDataViewModel.getRelatedDocumentInfoAsArrayLiveData(relatedDocumentCard.getRelatedDocumentDisplayColumnUids(), relatedDocumentCard.getRelatedDocumentInfo());
                if (relatedDocumentInfoAsArrayLiveData != null) {
                    // The callback gets the list of display values. If the generation no longer
                    // matches, it returns Unit and changes nothing.
                    ExtensionsKt.observeOnce(relatedDocumentInfoAsArrayLiveData,
                            list -> generation == this.bindGeneration
                                    ? onDocumentInfoLoaded(this, boldTypeface, regularTypeface, relatedDocumentCard, (ArrayList) list)
                                    : Unit.INSTANCE);
                }
            }
        }
        CardView cardView = this.view_card;
        if (cardView != null) {
            // Set on every bind. The handler reads holder.cell when clicked, not when this line
            // runs.
            cardView.setOnClickListener(view -> onCardClicked(this, view));
        }
    }

    private static Unit onDocumentInfoLoaded(RelatedDocumentSummeryCardViewHolder holder, Typeface boldTypeface,
            Typeface regularTypeface, DapCell.RelatedDocumentCard card, ArrayList list) {
        // index counts every entry, including skipped ones. Example: for ["", "B", "C"], the blank
        // at index 0 is skipped and "B" at index 1 gets 12 sp regular, so no bold title is shown.
        Iterator iterator = list.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            String value = (String) iterator.next();
            // Only values at the first five positions are shown; the first one is the title
            if (index <= 4 && !StringsKt.isBlank(value) && !"unSyncedRecord".equals(value)) {
                TextView textView = new TextView(holder.getContext());
                // The title is 14 sp, bold and black; other rows are 12 sp, regular, and keep the
                // default text colour.
                textView.setTextSize(index == 0 ? 14.0F : 12.0F);
                textView.setTypeface(index == 0 ? boldTypeface : regularTypeface);
                if (index == 0) {
                    textView.setTextColor(Color.BLACK);
                }
                // One line with an end ellipsis, so a long value does not make the card taller.
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(value);
                // Compared case-insensitively with the resolved "Data Missing" label and with the
                // literal "Data Missing .."; a match colours the row red and sets isDataMissing.
                if (StringsKt.equals(value, holder.getLabels().resolveText("Data Missing"), true)
                        || StringsKt.equals(value, "Data Missing ..", true)) {
                    textView.setTextColor(Color.parseColor("#D32E17"));
                    holder.isDataMissing = true;
                }
                // Full width with wrapped height; the margins are the ones computed in the
                // constructor.
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(holder.leftRightMargin, holder.topBottomMargin, holder.leftRightMargin, holder.topBottomMargin);
                textView.setLayoutParams(params);
                LinearLayout layoutToInsertSubviews = holder.layoutToInsertSubviews;
                if (layoutToInsertSubviews != null) {
                    layoutToInsertSubviews.addView(textView);
                }
            }
            index++;
        }
        LinearLayout layoutToInsertSubviews = holder.layoutToInsertSubviews;
        // Inflated after the rows, so the notes view is always last in the card. Nothing is added
        // if the content layout is null.
        View notesView = layoutToInsertSubviews != null
                ? ExtensionsKt.inflateLayout(layoutToInsertSubviews, LayoutIds.related_document_notes, false)
                : null;
        if (notesView != null) {
            layoutToInsertSubviews.addView(notesView);
            CustomTextInputLayout notesLayout = (CustomTextInputLayout) notesView.findViewById(ViewIds.notes_input_layout);
            String notes = card.getRelatedDocumentInfo().getNotes();
            // Hidden when the notes are null or blank, so a card without notes shows no input even
            // when notes can be edited.
            notesView.setVisibility(notes != null && !StringsKt.isBlank(notes) ? View.VISIBLE : View.GONE);
            notesLayout.setHint(holder.getLabels().resolveText("Notes"));
            EditText editText = notesLayout.getEditText();
            UnderlinedTextInput notesInput = editText instanceof UnderlinedTextInput ? (UnderlinedTextInput) editText : null;
            if (notesInput != null) {
                // The watcher is added before setText, so setText itself fires onTextChanged and
                // writes the same notes back into the bound cell.
                notesInput.addTextChangedListener(new NotesTextWatcher(holder));
                notesInput.setMaxLines(5);
                notesInput.setTypeface(regularTypeface);
                notesInput.setText(card.getRelatedDocumentInfo().getNotes());
                // Caps typed or pasted text at 2000 characters, the same as the counter maximum
                // below. setFilters replaces any filters already on the input.
                notesInput.setFilters(new InputFilter[]{new NotesLengthFilter(2000)});
                // Multi-line text input
                notesInput.setInputType(131073);
                notesLayout.setCounterMaxLength(2000);
                notesLayout.setCounterEnabled(true);
                // When the cell cannot edit notes the whole input layout is disabled, but its text
                // is still shown.
                notesLayout.setEnabled(card.getCanEditNotes());
                // getEditText returns the same view as notesInput above, so this applies the
                // regular typeface a second time.
                EditText notesEditText = notesLayout.getEditText();
                if (notesEditText != null) {
                    notesEditText.setTypeface(regularTypeface);
                }
            }
        }
        // Returns Unit because the observeOnce callback is typed to return it.
        return Unit.INSTANCE;
    }

    private static void onCardClicked(RelatedDocumentSummeryCardViewHolder holder, View view) {
        DapCell.RelatedDocumentCard cell = holder.cell;
        // Acts only when the bound cell allows its link to be deleted and the fragment is still
        // alive. The flag sent reflects the values loaded for the current bind.
        if (cell != null && cell.getCanDeleteLinkToRelatedDocument()) {
            FormSummeryFragment fragment = holder.getAdapter().getWeakFragment().get();
            if (fragment != null) {
                fragment.ValidateIsDataSourceDownloaded(cell, holder.isDataMissing);
            }
        }
    }

    /**
     * The first call triggers the Koin lookup through RelatedDocumentContextInjector; the
     * constructor makes that call while computing the margins.
     */
    private Context getContext() {
        return (Context) this.contextLazy.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    /**
     * Resolved on first use, which is the data-missing check in onDocumentInfoLoaded.
     */
    private DapTextResolver getLabels() {
        return (DapTextResolver) this.labelsLazy.getValue();
    }

    public final CardLayoutBinding getBinding() {
        return this.binding;
    }

    public final DapCell.RelatedDocumentCard getCell() {
        return this.cell;
    }

    /**
     * Replaces the cell without rebuilding the views; after this, NotesTextWatcher and the click
     * handler act on the new cell.
     */
    public final void setCell(DapCell.RelatedDocumentCard cell) {
        this.cell = cell;
    }
}
