/*
 * Length-limiting input filter; the notes input uses it with a cap of 2000 characters.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.text.InputFilter;

public final class NotesLengthFilter extends InputFilter.LengthFilter {
    NotesLengthFilter(int i) {
        super(i);
    }
}
