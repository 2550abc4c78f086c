package com.quarivo.mobilepro.dap.ui.summery;

import android.text.InputFilter;

/**
 * Caps input length at the given value, which is 2000 for the notes field.
 */
public final class RelatedDocumentSummeryCardViewHolder$bindView$1$2$1$2 extends InputFilter.LengthFilter {
    RelatedDocumentSummeryCardViewHolder$bindView$1$2$1$2(int i) {
        super(i);
    }
}
