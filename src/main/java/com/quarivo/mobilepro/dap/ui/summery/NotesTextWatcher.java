package com.quarivo.mobilepro.dap.ui.summery;

import android.text.Editable;
import android.text.TextWatcher;

import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;

/**
 * Copies every edit into the notes of the cell bound to the holder at change time. Edits made
 * while no cell is bound are dropped.
 */
public final class RelatedDocumentSummeryCardViewHolder$bindView$lambda$5$lambda$4$lambda$3$$inlined$addTextChangedListener$default$1 implements TextWatcher {
    final RelatedDocumentSummeryCardViewHolder this$0;

    public RelatedDocumentSummeryCardViewHolder$bindView$lambda$5$lambda$4$lambda$3$$inlined$addTextChangedListener$default$1(RelatedDocumentSummeryCardViewHolder relatedDocumentSummeryCardViewHolder) {
        this.this$0 = relatedDocumentSummeryCardViewHolder;
    }

    /**
     * Only onTextChanged does any work; the other callbacks are left empty.
     */
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        String valueOf = String.valueOf(charSequence);
        DapCell.RelatedDocumentCard relatedDocumentCard = this.this$0.getCell();
        if (relatedDocumentCard != null) {
            relatedDocumentCard.getRelatedDocumentInfo().setNotes(valueOf);
        }
    }
}
