/*
 * Builds one horizontal, vertically centred row in code: a round colour dot, a bold value and a
 * label. setData fills it and can be called again to change it.
 */
package com.quarivo.mobilepro.ui.components.lms;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Legend entry of a pie graph: a dot in the slice colour, the slice value and its label.
 */
public final class CustomGraphIndicatorView extends LinearLayout {

    private final View dot;
    private final TextView valueView;
    private final TextView labelView;

    public CustomGraphIndicatorView(Context context) {
        this(context, null);
    }

    public CustomGraphIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 10 dp in pixels for this screen, for example 30 px at density 3. Half of it is used as
        // the gap after the dot and after the value.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        dot = new View(context);
        LayoutParams dotParams = new LayoutParams(size, size);
        dotParams.setMargins(0, 0, size / 2, 0);
        addView(dot, dotParams);
        // The font is read from the app assets for each new view. The value uses it with a bold
        // style and the label uses it plain.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/gilroy-regular.otf");
        valueView = new TextView(context);
        valueView.setTypeface(font, Typeface.BOLD);
        valueView.setPadding(0, 0, size / 2, 0);
        addView(valueView);
        labelView = new TextView(context);
        labelView.setTypeface(font);
        addView(labelView);
    }

    /** color: the slice colour (ARGB); value: the number shown; label: the slice name. */
    public void setData(Integer color, String value, String label) {
        // Each call makes its own drawable, so the colour set here affects only this entry's dot.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        // A null colour falls back to opaque grey.
        circle.setColor(color != null ? color : 0xFF9E9E9E);
        dot.setBackground(circle);
        valueView.setText(value);
        labelView.setText(label);
        // The label is what accessibility services read for the whole row.
        setContentDescription(label);
    }
}
