/*
 * RadioGroup that draws its child buttons as one joined segmented control. The constructor reads
 * stroke width, corner radius, tint and text colour from XML attributes and passes the radius to a
 * CornerHelper. The helper picks each segment's corner radii from its position among the children
 * and from the group's orientation. After inflation, restyleChildren gives each child a two-state
 * background and text colour, and pulls every child except the last into its neighbour by one
 * stroke width so shared borders overlap. Changing the tint or stroke colour restyles all children
 * again.
 */
package com.quarivo.mobilepro.ui.components.bbs;

import app.res2.ColorIds;
import app.res2.DimenRes;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.res2.StyleableRes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.HashMap;

public class BBSSegmentedGroup extends RadioGroup {

    /**
     * readAttributes must come before the CornerHelper is built, because the helper copies
     * cornerRadius only once; the field initialisers have already run by this point and supply the
     * defaults.
     */
    public BBSSegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        cornerHelper = new CornerHelper(cornerRadius);
    }

    //
// Objects, enums
//
    private class CornerHelper {
        // corner radii for each position of a segment
        private float[] firstHorizontalRadii;
        /**
         * Each array holds eight values, an x and a y radius for the top-left, top-right,
         * bottom-right and bottom-left corners in GradientDrawable order. First horizontal rounds
         * the left edge, last horizontal the right edge, first vertical the top edge and last
         * vertical the bottom edge.
         */
        private float[] lastHorizontalRadii;
        private float[] middleRadii;
        private float[] singleRadii;
        private float[] firstVerticalRadii;
        private float[] lastVerticalRadii;
        private final int normalDrawableRes = DrawableRes.segmentNormal;
        private final int checkedDrawableRes = DrawableRes.segmentChecked;

        // large and small corner radius
        private float largeRadius;
        /**
         * 0.1 dp converted to pixels, so inner corners look square while still having a non-zero
         * radius.
         */
        private final float smallRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f,
                getResources().getDisplayMetrics());

        // utility fields
        private int lastCount = -1;
        /**
         * Together with lastCount this caches the inputs of the last radii choice; both start at
         * -1 so the first call always computes.
         */
        private int lastIndex = -1;

        public CornerHelper(float cornerRadius) {
            largeRadius = cornerRadius;
            firstHorizontalRadii = new float[] { largeRadius, largeRadius, smallRadius, smallRadius, smallRadius,
                    smallRadius, largeRadius, largeRadius };
            lastHorizontalRadii = new float[] { smallRadius, smallRadius, largeRadius, largeRadius, largeRadius,
                    largeRadius, smallRadius, smallRadius };
            middleRadii = new float[] { smallRadius, smallRadius, smallRadius, smallRadius, smallRadius, smallRadius,
                    smallRadius, smallRadius };
            singleRadii = new float[] { largeRadius, largeRadius, largeRadius, largeRadius, largeRadius, largeRadius,
                    largeRadius, largeRadius };
            firstVerticalRadii = new float[] { largeRadius, largeRadius, largeRadius, largeRadius, smallRadius,
                    smallRadius, smallRadius, smallRadius };
            lastVerticalRadii = new float[] { smallRadius, smallRadius, smallRadius, smallRadius, largeRadius,
                    largeRadius, largeRadius, largeRadius };
        }

        private int indexOfView(View view) {
            return BBSSegmentedGroup.this.indexOfChild(view);
        }

        private int childCount() {
            return BBSSegmentedGroup.this.getChildCount();
        }

        // the current radii in use
        private float[] currentRadii;

        /**
         * checks if a new set of radii is required
         * @param count number of segments
         * @param index position of the segment
         */
        private void updateRadii(int count, int index) {
            // Recomputes only when count or index changed. With three horizontal children, index 0
            // gets firstHorizontalRadii, 1 gets middleRadii and 2 gets lastHorizontalRadii; a lone
            // child gets singleRadii whatever its index. Orientation 0 is horizontal.
            if (lastCount != count || lastIndex != index) {
                this.lastCount = count;
                this.lastIndex = index;
                if (count == 1)
                    currentRadii = singleRadii;
                else if (index == 0)
                    currentRadii = 0 == BBSSegmentedGroup.this.getOrientation() ? firstHorizontalRadii
                            : firstVerticalRadii;
                else if (index == count - 1)
                    currentRadii = 0 == BBSSegmentedGroup.this.getOrientation() ? lastHorizontalRadii
                            : lastVerticalRadii;
                else
                    currentRadii = middleRadii;
            }
        }

        /**
         * Returns the helper's own array rather than a copy, so callers must not modify it.
         */
        public float[] getRadii(View view) {
            updateRadii(childCount(), indexOfView(view));
            return currentRadii;
        }

        public int getNormalRes() {
            return normalDrawableRes;
        }

        public int getCheckedRes() {
            return checkedDrawableRes;
        }

    }

    //
// Settings
//
    private final Resources resources = getResources();
    private int strokeWidth = (int) getResources().getDimension(DimenRes.defaultStrokeWidth);
    private Float cornerRadius = getResources().getDimension(DimenRes.initialCornerRadius);
    private int tintColor = resources.getColor(ColorIds.defaultTint);
    private int textColor = Color.WHITE;
    private int strokeColor = resources.getColor(ColorIds.defaultStroke);

    //
// Variables
//
    private final CornerHelper cornerHelper;
    private final HashMap cache = new HashMap();

    private void readAttributes(AttributeSet attrs) {
        Context context = getContext();
        // Attributes missing from XML fall back to the resource defaults given below; the corner
        // radius default here is defaultCornerRadius, not the initialCornerRadius used by the
        // field initialiser.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableRes.SegmentedGroup, 0, 0);

        try {
            // get the stroke width in pixels
            strokeWidth = (int) a.getDimension(StyleableRes.strokeWidth,
                    getResources().getDimension(DimenRes.defaultStrokeWidth));

            cornerRadius = a.getDimension(StyleableRes.cornerRadius,
                    getResources().getDimension(DimenRes.defaultCornerRadius));

            tintColor = a.getColor(StyleableRes.tintColor, getResources().getColor(ColorIds.defaultTint));

            textColor = a.getColor(StyleableRes.textColor, getResources().getColor(android.R.color.white));
        } finally {
            // Recycling in finally releases the TypedArray even if a lookup throws.
            a.recycle();
        }
    }

    //
// Event handling
//
    private void attachListener() {
        // Runs from onFinishInflate, so a checked-change listener set on the group before
        // inflation finished is replaced by this one.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // no segmented group listener is kept, so nothing is forwarded
            }
        });
    }

    //
// Styling
//
    /**
     * Styles one segment of the group at a time
     * @param view the segment to style
     */
    @SuppressWarnings("deprecation")
    private void styleButton(View view) {
        // get the drawable resources for the checked and normal states
        int checkedDrawableRes = cornerHelper.getCheckedRes();
        int normalDrawableRes = cornerHelper.getNormalRes();

        // set the text color -- gray while pressed
        ColorStateList colorStateList = new ColorStateList(new int[][] { { android.R.attr.state_pressed },
                { -android.R.attr.state_pressed, -android.R.attr.state_checked },
                { -android.R.attr.state_pressed, android.R.attr.state_checked } },
                new int[] { Color.GRAY, textColor, textColor });
        ((Button) view).setTextColor(colorStateList);

        // default background tint (just a color)
        Integer bg_tint = (Integer) view.getTag(ResourceIds.hh_whitetext);
        // A child can carry its own colour as an Integer under the hh_whitetext tag key; without
        // it the normal drawable uses tintColor as well.
        if (bg_tint == null){
            bg_tint = tintColor;
        }

        // the normal drawable
        GradientDrawable normalDrawable = (GradientDrawable) resources.getDrawable(normalDrawableRes).mutate();

        // the checked drawable
        GradientDrawable checkedDrawable = (GradientDrawable) resources.getDrawable(checkedDrawableRes).mutate();

        // set solid tint color and stroke with line stroke width and line color
        normalDrawable.setColor(bg_tint);
        // mutate was applied above, so these colour, stroke and corner changes stay on this view's
        // copy and not on the drawable shared through resources.
        normalDrawable.setStroke(strokeWidth, strokeColor);
        checkedDrawable.setColor(tintColor);
        checkedDrawable.setStroke(strokeWidth, strokeColor);

        // set the corners
        normalDrawable.setCornerRadii(cornerHelper.getRadii(view));
        // This second getRadii call is served from the cache in updateRadii, since count and index
        // are unchanged.
        checkedDrawable.setCornerRadii(cornerHelper.getRadii(view));

        Drawable background;


        // create the drawable to align the checked state
        StateListDrawable stateListDrawable = new StateListDrawable();
        // An unchecked segment draws checkedDrawable, filled with tintColor, and the checked
        // segment draws normalDrawable, filled with bg_tint. With no tag both fills are tintColor,
        // so the two states differ only in border position and the pressed text colour.
        stateListDrawable.addState(new int[] { -android.R.attr.state_checked }, checkedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, normalDrawable);

        background = stateListDrawable;

        view.setBackground(background);
    }

    /**
     * Sets all children in the group
     */
    
    public void restyleChildren() {
        // styleButton casts every child to Button and this loop casts its layout params to
        // RadioGroup.LayoutParams, so children must be Buttons added with RadioGroup params.
        int count = super.getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);

            // set the style for each button
            styleButton(view);

            // we don't want an overlap after the last element
            if (i == count - 1) {
                break;
            }

            // create a new set of layout parameters with the correct stroke width negative margin to create overlap
            android.widget.RadioGroup.LayoutParams params = (android.widget.RadioGroup.LayoutParams) view
                    .getLayoutParams();
            // Only width, height and weight carry over; any other margins the child had are
            // dropped.
            android.widget.RadioGroup.LayoutParams params2 = new android.widget.RadioGroup.LayoutParams(
                    params.width, params.height, params.weight);
            if (getOrientation() == HORIZONTAL) {
                // With strokeWidth 2 px, each segment extends 2 px under the next one, so the two
                // borders draw as a single line.
                params2.setMargins(0, 0, -strokeWidth, 0);
            } else {
                params2.setMargins(0, 0, 0, -strokeWidth);
            }

            view.setLayoutParams(params2);
        }
    }

    //
// Other overridden methods
//
    /**
     * Required for restyling xml pre-included children
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only from this point, so they cannot be styled in the
        // constructor.
        restyleChildren();
        attachListener();
    }

    //
// Setters
//
    public void setTintColor(int tintColor) {
        // Restyling at once rebuilds every child's drawables with the new colour.
        this.tintColor = tintColor;
        restyleChildren();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        restyleChildren();
    }

    public void setSegmentedGroupListener(SegmentedGroupListener listener) {


    }

    //
// Events
//
    public interface SegmentedGroupListener {
    }

}
