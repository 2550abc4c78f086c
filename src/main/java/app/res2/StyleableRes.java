/*
 * Copies styleable arrays and attribute indexes out of the generated R. Each int array lists a
 * view's attributes, and each int after it is an index into that array for reading one attribute
 * from the styled values.
 */
package app.res2;

import com.quarivo.mobilepro.R;

/**
 * Attribute arrays of the custom views and the indexes into them. Values come from the generated R.
 */
public abstract class StyleableRes {
    public static int[] searchAttrs = R.styleable.searchAttrs;
    public static int hintAttr = R.styleable.searchAttrs_hintAttr;
    public static int defaultTextAttr = R.styleable.searchAttrs_defaultTextAttr;
    public static int[] SegmentedGroup = R.styleable.SegmentedGroup;
    public static int strokeWidth = R.styleable.SegmentedGroup_strokeWidth;
    public static int cornerRadius = R.styleable.SegmentedGroup_cornerRadius;
    public static int tintColor = R.styleable.SegmentedGroup_tintColor;
    public static int textColor = R.styleable.SegmentedGroup_textColor;
    /**
     * segmentedGroup is the same array as SegmentedGroup, and the next three indexes repeat those
     * above under longer names; only checkedTextColor is not in the first set.
     */
    public static int[] segmentedGroup = R.styleable.SegmentedGroup;
    public static int segmentedGroupStrokeWidth = R.styleable.SegmentedGroup_strokeWidth;
    public static int segmentedGroupCornerRadius = R.styleable.SegmentedGroup_cornerRadius;
    public static int segmentedGroupTintColor = R.styleable.SegmentedGroup_tintColor;
    public static int segmentedGroupCheckedTextColor = R.styleable.SegmentedGroup_checkedTextColor;
    public static int[] FlowLayout = R.styleable.FlowLayout;
    public static int FlowLayout_gravity = R.styleable.FlowLayout_gravity;
    /**
     * FlowLayout_Layout is a separate array; FlowLayout_Layout_gravity indexes it, not FlowLayout.
     */
    public static int[] FlowLayout_Layout = R.styleable.FlowLayout_Layout;
    public static int FlowLayout_Layout_gravity = R.styleable.FlowLayout_Layout_gravity;
    public static int[] DateControl = R.styleable.DateControl;
    public static int DateControl_hint = R.styleable.DateControl_hint;
    public static int DateControl_text = R.styleable.DateControl_text;
}
