/*
 * Converts a dp value to pixels with the view's display metrics, e.g. 8 at density 2 gives 16f.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import android.util.TypedValue;
import android.view.View;

public final class SummeryCardViewHolderKt {
    public static final float dip(View view, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
