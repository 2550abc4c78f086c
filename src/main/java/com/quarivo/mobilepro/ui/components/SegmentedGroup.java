/*
 * Builds a row or column of radio segments whose backgrounds are rebuilt in code for their
 * position, the tint and the error state. addSegment gives each button an id and records its
 * value, and the checked-change listener maps the checked id back to that value. The updating flag
 * silences that listener while the group checks or clears itself, so programmatic selection is
 * never reported. setRequired does not restyle, so updateSegmentLayout or updateBackground has to
 * run afterwards before the required tint can appear.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.StyleableRes;
import app.res.DimenIds;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Single-select segmented control: a RadioGroup of RadioButton segments keyed by value (the
 * option title). Checking a segment reports its value to the SegmentedGroupListener; clearing the
 * selection reports null. A required group with nothing selected, or with an error set, is drawn
 * with the error tint.
 */
public class SegmentedGroup extends RadioGroup {

    public String controlId;

    /**
     * Insertion order is kept, so getSelectedValue and the listener scan segments in the order
     * they were added. Adding a value that is already present replaces its entry here, but both
     * buttons stay children of the group.
     */
    private final Map<String, RadioButton> segments = new LinkedHashMap<>();
    private SegmentedGroupListener listener;
    private boolean required;
    private boolean error;
    /**
     * True while the group changes its own checks; the checked-change listener returns early
     * during that time.
     */
    private boolean updating;

    private int strokeWidth;
    private float cornerRadius;
    private int tintColor;
    /**
     * Tint after the constructor attributes are applied; updateSegmentLayout falls back to it
     * whenever the error condition is off.
     */
    private final int defaultTintColor;
    private int checkedTextColor = Color.WHITE;

    public interface SegmentedGroupListener {
        void onValueChanged(SegmentedGroup group, String value);
    }

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource defaults are read first, so each styled attribute only overrides a value the
        // layout actually sets. The stroke width is truncated to whole pixels.
        strokeWidth = (int) getResources().getDimension(DimenIds.segmentStrokeWidth);
        cornerRadius = getResources().getDimension(DimenIds.segmentCornerRadius);
        tintColor = getResources().getColor(ColorIds.segmentTint);
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.segmentedGroup, 0, 0);
            try {
                strokeWidth = (int) a.getDimension(StyleableRes.segmentedGroupStrokeWidth, strokeWidth);
                cornerRadius = a.getDimension(StyleableRes.segmentedGroupCornerRadius, cornerRadius);
                tintColor = a.getColor(StyleableRes.segmentedGroupTintColor, tintColor);
                checkedTextColor = a.getColor(StyleableRes.segmentedGroupCheckedTextColor, checkedTextColor);
            } finally {
                // Recycling in finally hands the TypedArray back even if one of the lookups
                // throws.
                a.recycle();
            }
        }
        defaultTintColor = tintColor;
        // clearCheck also fires this listener, with an id that matches no segment, so a
        // user-cleared selection reaches the listener as null. The isChecked test also gives null
        // for a matching button that is not checked.
        setOnCheckedChangeListener((group, checkedId) -> {
            if (updating) return;
            String value = null;
            for (Map.Entry<String, RadioButton> e : segments.entrySet()) {
                if (e.getValue().getId() == checkedId && e.getValue().isChecked()) {
                    value = e.getKey();
                    break;
                }
            }
            // Any reported change, including a clear, drops the error flag before the segments are
            // restyled.
            error = false;
            updateSegmentLayout();
            if (listener != null) listener.onValueChanged(SegmentedGroup.this, value);
        });
    }

    public void setSegmentedGroupListener(SegmentedGroupListener listener) {
        this.listener = listener;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void addSegment(String value, RadioButton segment) {
        // RadioGroup tracks the checked button by id, and the listener matches segments by id, so
        // a button without one gets a generated id.
        if (segment.getId() == View.NO_ID) segment.setId(View.generateViewId());
        segment.setText(value);
        addView(segment);
        segments.put(value, segment);
    }

    public void addOption(String value, RadioButton segment) {
        addSegment(value, segment);
    }

    public void removeOption(String value) {
        RadioButton segment = segments.remove(value);
        // An unknown value is ignored. The remaining segments are not restyled here, so their
        // corner shapes keep the old count until updateSegmentLayout runs.
        if (segment != null) removeView(segment);
    }

    public void removeAllSegments() {
        // The clear happens with updating set, so emptying the group does not report null to the
        // listener.
        updating = true;
        clearCheck();
        segments.clear();
        removeAllViews();
        updating = false;
    }

    public void removeAllOptions() {
        removeAllSegments();
    }

    /** Checks the segment of this value without reporting it; null or an unknown value clears. */
    public void selectSegment(String value) {
        updating = true;
        RadioButton segment = value == null ? null : segments.get(value);
        if (segment != null) check(segment.getId());
        else clearCheck();
        updating = false;
        // Only an actual selection clears the error. Clearing the selection keeps any error that
        // is set.
        if (segment != null) error = false;
        updateSegmentLayout();
    }

    public void setSelectedValue(String value) {
        selectSegment(value);
    }

    public String getSelectedValue() {
        for (Map.Entry<String, RadioButton> e : segments.entrySet()) {
            if (e.getValue().isChecked()) return e.getKey();
        }
        return null;
    }

    public void setRequiredError(String errorText) {
        // Any non-null text, even an empty one, sets the error, and null removes it. The text
        // itself is not displayed.
        error = errorText != null;
        updateSegmentLayout();
    }

    public void updateBackground() {
        updateSegmentLayout();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // ViewGroup.setEnabled does not reach child views, so each segment is enabled or disabled
        // here as well.
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    /** Styles every segment for its position and the current tint (error tint when needed). */
    public void updateSegmentLayout() {
        // Example: a required group with three segments and none checked takes the error tint. An
        // empty group takes it only when error is set.
        tintColor = (error || (required && getSelectedValue() == null && !segments.isEmpty()))
                ? getResources().getColor(ColorIds.segmentErrorTint) : defaultTintColor;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            styleSegment(view, i, count);
            // Each segment except the last gets a negative trailing margin equal to the stroke
            // width, so neighbouring outlines overlap into one line. With a 2 px stroke, each
            // segment reaches 2 px under the next one.
            if (i < count - 1) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                LayoutParams lp2 = new LayoutParams(lp.width, lp.height, lp.weight);
                if (getOrientation() == HORIZONTAL) lp2.setMargins(0, 0, -strokeWidth, 0);
                else lp2.setMargins(0, 0, 0, -strokeWidth);
                view.setLayoutParams(lp2);
            }
        }
    }

    private void styleSegment(View view, int index, int count) {
        if (view instanceof Button) {
            ((Button) view).setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed},
                            {-android.R.attr.state_pressed, -android.R.attr.state_checked},
                            {-android.R.attr.state_pressed, android.R.attr.state_checked}},
                    new int[]{Color.GRAY, getResources().getColor(ColorIds.segmentText), checkedTextColor}));
        }
        // mutate gives this segment its own drawable state, so setting colour and radii does not
        // change other drawables loaded from the same resource.
        GradientDrawable checked = (GradientDrawable) getResources().getDrawable(DrawableRes.segmentSelected).mutate();
        GradientDrawable unchecked = (GradientDrawable) getResources().getDrawable(DrawableRes.segmentUnselected).mutate();
        checked.setColor(tintColor);
        // The unchecked outline takes the tint only while error is set; otherwise it uses the
        // fixed stroke colour.
        unchecked.setStroke(strokeWidth, error ? tintColor : getResources().getColor(ColorIds.segmentStroke));
        float[] radii = radii(index, count);
        checked.setCornerRadii(radii);
        unchecked.setCornerRadii(radii);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_checked}, unchecked);
        states.addState(new int[]{android.R.attr.state_checked}, checked);
        view.setBackground(states);
    }

    private float[] radii(int index, int count) {
        float r = cornerRadius;
        // Inner corners get this very small radius of 0.1 dp instead of the full corner radius.
        float s = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());
        boolean horizontal = getOrientation() == HORIZONTAL;
        // The values come in pairs for top-left, top-right, bottom-right and bottom-left. Example:
        // in a horizontal group the first segment is rounded on its left side, and in a vertical
        // group it is rounded on its top.
        if (count == 1) return new float[]{r, r, r, r, r, r, r, r};
        if (index == 0) return horizontal ? new float[]{r, r, s, s, s, s, r, r} : new float[]{r, r, r, r, s, s, s, s};
        if (index == count - 1) return horizontal ? new float[]{s, s, r, r, r, r, s, s} : new float[]{s, s, s, s, r, r, r, r};
        return new float[]{s, s, s, s, s, s, s, s};
    }
}
