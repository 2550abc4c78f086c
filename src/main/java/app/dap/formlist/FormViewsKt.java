/*
 * Builds small views in code for the capsule rows. addSpacer adds a square gap, and createCapsule
 * makes an icon with two text labels on a fixed-height background. Both holders and
 * FormItemBindingKt call createCapsule for the Overdue and Open counts and addSpacer between them.
 * Every size is given in dp and converted by dpToPx using the current screen density, then cut
 * down to an int.
 */
package app.dap.formlist;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.AppContextHolder;
import app.res2.DrawableRes;

import kotlin.jvm.internal.Intrinsics;

public abstract class FormViewsKt {

    /**
     * Adds an empty View 6dp wide and high at the end of the group. At 160 dpi that is 6px; at 420
     * dpi, 15.75 is cut down to 15px.
     */
    public static final void addSpacer(ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(viewGroup, "<this>");
        Context context = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        int dimensionPixelSize = (int) dpToPx(6.0f, context);
        View view = new View(viewGroup.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(dimensionPixelSize, dimensionPixelSize));
        viewGroup.addView(view);
    }

    /**
     * Multiplies dp by densityDpi divided by 160 (DENSITY_DEFAULT), in float, so the cast before
     * the division keeps the fraction. Example: 24dp at 480 dpi gives 3.0 × 24 = 72.0.
     */
    public static final float dpToPx(float dp, Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT) * dp) ;
    }

    /**
     * Returns a vertical, vertically centred layout holding one horizontal row 32dp high on the
     * capsule background. The row holds a 24dp icon with 4dp padding, then text1, then text2. The
     * returned layout has no layout params of its own, so the parent it is added to supplies its
     * defaults.
     */
    public static final LinearLayout createCapsule(Context context, int iconRes, String text1, String text2) {
        View createLabelText;
        View createLabelText2;
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text1, "text1");
        Intrinsics.checkNotNullParameter(text2, "text2");
        ImageView imageView = new ImageView(context);
        Context context2 = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "getContext(...)");
        int dpToPx = (int) dpToPx(24.0f, context2);
        Context context3 = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "getContext(...)");
        imageView.setLayoutParams(new ViewGroup.LayoutParams(dpToPx, (int) dpToPx(24.0f, context3)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(iconRes);
        Context context4 = imageView.getContext();
        Intrinsics.checkNotNullExpressionValue(context4, "getContext(...)");
        // The 4dp padding on every side leaves 16dp for the drawable inside the 24dp box, and
        // CENTER_INSIDE scales it down to fit if needed.
        int dpToPx2 = (int) dpToPx(4.0f, context4);
        imageView.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        Context context5 = linearLayout.getContext();
        LinearLayout linearLayout2 = new LinearLayout(context5);
        Context context6 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context6, "getContext(...)");
        // The width follows the content while the height stays fixed.
        linearLayout2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) dpToPx(32.0f, context6)));
        linearLayout2.setBackground(ContextCompat.getDrawable(linearLayout2.getContext(), DrawableRes.capsuleBackground));
        Context context7 = linearLayout2.getContext();
        Intrinsics.checkNotNullExpressionValue(context7, "getContext(...)");
        // Used as a 4dp right margin after each label, including the last, which leaves space
        // before the capsule's right edge.
        int dpToPx3 = (int) dpToPx(4.0f, context7);
        linearLayout2.addView(imageView);
        createLabelText = createLabelText(context, text1);
        ViewGroup.LayoutParams layoutParams3 = createLabelText.getLayoutParams();
        // createLabelText sets LinearLayout.LayoutParams, so the cast succeeds and the margin is
        // applied; any other params type would skip the margin.
        LinearLayout.LayoutParams layoutParams4 = layoutParams3 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams3 : null;
        if (layoutParams4 != null) {
            layoutParams4.setMargins(0, 0, dpToPx3, 0);
        }
        linearLayout2.addView(createLabelText);
        createLabelText2 = createLabelText(context, text2);
        ViewGroup.LayoutParams layoutParams5 = createLabelText2.getLayoutParams();
        LinearLayout.LayoutParams layoutParams6 = layoutParams5 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams5 : null;
        if (layoutParams6 != null) {
            layoutParams6.setMargins(0, 0, dpToPx3, 0);
        }
        linearLayout2.addView(createLabelText2);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(linearLayout2);
        return linearLayout;
    }

    /**
     * Makes a 14sp label in the regular font, reading the font from assets on each call. It is
     * given LinearLayout.LayoutParams with WRAP_CONTENT on both sides so createCapsule can set
     * margins on it.
     */
    private static final TextView createLabelText(Context context, String text) {
        Context appContext = AppContextHolder.getInstance().getContext();
        Typeface regularFont = Typeface.createFromAsset(appContext != null ? appContext.getAssets() : null, "fonts/gilroy-regular.otf");
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTypeface(regularFont);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        return textView;
    }
}
