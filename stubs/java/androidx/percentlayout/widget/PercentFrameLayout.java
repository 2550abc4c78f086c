/*
 * Stand-in for androidx.percentlayout:percentlayout (not served by the Maven mirror). Own code with only what the
 * app uses: SignatureViewHolder finds it in its layout and shows or hides it. It lays out its children as a plain
 * FrameLayout; the library's percentage sizing attributes are not read.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PercentFrameLayout extends FrameLayout {

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
