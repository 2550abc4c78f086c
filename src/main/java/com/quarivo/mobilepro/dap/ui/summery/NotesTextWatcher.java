/*
 * Copies each edit of the notes field into the related-document info of the cell that the holder
 * currently has bound, so the typed notes are stored on the model. Only onTextChanged does
 * anything.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.text.Editable;
import android.text.TextWatcher;

import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell;

public final class NotesTextWatcher implements TextWatcher {
    final RelatedDocumentSummeryCardViewHolder holder;

    public NotesTextWatcher(RelatedDocumentSummeryCardViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The cell is read when the text changes, not when the watcher is made, so the edit goes
        // to whatever cell the holder has then. Before the first bind the cell is null, and the
        // edit is dropped.
        DapCell.RelatedDocumentCard relatedDocumentCard = this.holder.getCell();
        if (relatedDocumentCard != null) {
            relatedDocumentCard.getRelatedDocumentInfo().setNotes(String.valueOf(charSequence));
        }
    }
}
