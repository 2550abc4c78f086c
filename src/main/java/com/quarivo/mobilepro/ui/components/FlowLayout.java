/*
 * Lays children out left to right and starts a new line whenever the next child's width plus
 * margins would overflow the width inside the padding. onMeasure measures each child and adds up
 * line heights to size the layout. onLayout repeats the line breaking from the measured sizes and
 * keeps each line's views, height and starting x in three parallel lists, rebuilt on every pass.
 * The layout's gravity shifts every line sideways and the whole block vertically. Each child's
 * LayoutParams.gravity places it vertically within its line, and children whose height is
 * MATCH_PARENT are measured again to the line's height.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Parallel lists indexed by line number, filled and read only inside onLayout. For each line
     * they hold its views, its tallest child height including margins, and the x at which it
     * starts.
     */
    private final List mLineViews = new ArrayList();
    private final List mLineHeights = new ArrayList();
    private final List mLineOffsets = new ArrayList();
    /**
     * Once set through setGravity it always has both a horizontal and a vertical component.
     */
    private int mGravity = Gravity.TOP | Gravity.START;

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.FlowLayout,
                defStyleAttr, 0);
        try {
            // Only positive values are applied, so both the -1 default and 0 keep TOP | START.
            int index = a.getInt(StyleableRes.FlowLayout_gravity, -1);

            if (index > 0) {
                setGravity(index);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill both directions; at layout time their height is
        // stretched to the line height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new LayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        // Rejects plain MarginLayoutParams, so the framework converts them through
        // generateLayoutParams and the casts in onMeasure and onLayout hold.
        return super.checkLayoutParams(params) && params instanceof FlowLayout.LayoutParams;
    }

    public int getGravity() {
        return mGravity;
    }

    /**
     * Works in two passes: the first breaks lines and records their data, the second positions the
     * children. The line lists are cleared first because layout runs many times.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mLineViews.clear();
        mLineHeights.clear();
        mLineOffsets.clear();

        // Width available to the lines: the view width minus horizontal padding.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();
        int top = getPaddingTop();

        int accumulatedHeight = 0;
        List accumulatedViews = new ArrayList();

        float widthMultiplier;
        // Sets how much of a line's spare width goes before it: 0 for start, 0.5 for center, 1 for
        // right or end. For example, width 300 with children of 120 and 120 leaves 60 spare, so a
        // centered line starts 30 px after the left padding and a right-aligned one 60 px after
        // it.
        switch (mGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                widthMultiplier = 0.5f;
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                widthMultiplier = 1.0f;
                break;
            default:
                widthMultiplier = 0.f;
        }

        int dw = 0;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                int w = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                int h = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // Wrapping test. With width 300, children of 120, 120 and 100 put 240 on the first
                // line, and 240 + 100 = 340 > 300 sends the third to a new line. The finished line
                // is recorded before the counters reset.
                if (dw + w > width) {
                    mLineHeights.add(accumulatedHeight);
                    mLineViews.add(accumulatedViews);
                    mLineOffsets.add(((int) (widthMultiplier * (width - dw)) + getPaddingLeft()));

                    // top sums the top padding and the line heights, so the vertical gravity below
                    // knows the height of the whole block.
                    top += accumulatedHeight;

                    accumulatedHeight = 0;
                    dw = 0;
                    accumulatedViews = new ArrayList();
                }
                dw += w;
                accumulatedHeight = Math.max(accumulatedHeight, h);
                accumulatedViews.add(view);
            }
        }
        // add the last line that didn't have a chance to be added
        mLineHeights.add(accumulatedHeight);
        mLineViews.add(accumulatedViews);
        mLineOffsets.add(((int) (widthMultiplier * (width - dw)) + getPaddingLeft()));
        top += accumulatedHeight;
        
        int childTopOffset;
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // Splits the height left below the lines. For example, height 500, top padding 10
                // and two lines of 40 give top 90, so centering moves every child down (500 - 90)
                // / 2 = 205 px, and bottom gravity moves it 410 px.
                childTopOffset = (height - top) / 2;
                break;
            case Gravity.BOTTOM:
                childTopOffset = height - top;
                break;
            default:
                childTopOffset = 0;
                break;
        }

        int lineNum;
        int numOfLines = mLineViews.size();

        // The second pass starts again from the top padding and walks the recorded lines in order.
        top = getPaddingTop();

        for (lineNum = 0; lineNum < numOfLines; lineNum++) {
            accumulatedHeight = (Integer) mLineHeights.get(lineNum);
            accumulatedViews = (List) mLineViews.get(lineNum);
            int left = (Integer) mLineOffsets.get(lineNum);
            int numLineViews = accumulatedViews.size();

            for (int i = 0; i < numLineViews; i++) {
                View child = (View) accumulatedViews.get(i);
                if (child.getVisibility() != View.GONE) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // A MATCH_PARENT height fills the line, so the child is measured again at
                    // exactly the line height minus its vertical margins.
                    if (lp.height == LayoutParams.MATCH_PARENT) {
                        // Measure the child again
                        int childWidthSpec;
                        if (lp.width == LayoutParams.MATCH_PARENT) {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(
                                    width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                        } else if (lp.width >= 0) {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                        } else {
                            childWidthSpec = MeasureSpec.makeMeasureSpec(dw, MeasureSpec.AT_MOST);
                        }
                        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                                accumulatedHeight - lp.topMargin - lp.bottomMargin,
                                MeasureSpec.EXACTLY);
                        child.measure(childWidthSpec, childHeightSpec);
                    }

                    int childw = child.getMeasuredWidth();
                    int childh = child.getMeasuredHeight();
                    int childTop = top;

                    // Only the exact values TOP, CENTER_VERTICAL, CENTER or BOTTOM move the child;
                    // any other value, including the -1 default, leaves it at the top of its line.
                    if (Gravity.isVertical(lp.gravity)) {
                        switch (lp.gravity) {
                            case Gravity.TOP:
                                break;
                            case Gravity.CENTER_VERTICAL:
                            case Gravity.CENTER:
                                childTop = top + (accumulatedHeight - childh - lp.topMargin - lp.bottomMargin) / 2;
                                break;
                            case Gravity.BOTTOM:
                                childTop = top + accumulatedHeight - childh - lp.topMargin - lp.bottomMargin;
                                break;
                        }
                    }

                    // Margins offset the child inside its slot, and childTopOffset shifts the
                    // whole block for vertical gravity.
                    child.layout(left + lp.leftMargin, childTop + lp.topMargin + childTopOffset,
                            left + childw + lp.leftMargin, childTop + childh + lp.topMargin + childTopOffset);

                    left += childw + lp.leftMargin + lp.rightMargin;
                }
            }
            top += accumulatedHeight;
        }
    }

    /**
     * onLayout breaks lines on the sizes measured here, and both use the same rule: a row wraps
     * once its width exceeds the inner width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int myWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int foundHeight = getPaddingTop() + getPaddingBottom();
        int childrenCount = getChildCount();
        int accumulatedWidth = 0;
        int accumulatedHeight = 0; 
        int rowWidth = 0;

        for (int i = 0; i < childrenCount; i++) {
            View child = getChildAt(i);
            boolean isLastChild = i == childrenCount - 1;

            // A GONE child that is last must still close the open row, or that row's height and
            // width would be lost.
            if (child.getVisibility() == View.GONE) {
                if (isLastChild) {
                    accumulatedWidth = Math.max(accumulatedWidth, rowWidth);
                    foundHeight += accumulatedHeight;
                }
                continue;
            }

            int oldRowWidth = rowWidth;
            // This first measurement is followed by an explicit second one below, and only the
            // second result is used.
            measureChildWithMargins(child, widthMeasureSpec, rowWidth, heightMeasureSpec, foundHeight);

            FlowLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

            int childWidthMode;
            int childWidthSize;

            // Width spec: MATCH_PARENT takes the full inner width minus margins, WRAP_CONTENT is
            // capped at the inner width, and a fixed size is exact.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSize = myWidth - (lp.leftMargin + lp.rightMargin);
                childWidthMode = MeasureSpec.EXACTLY;
            } else if (lp.width < 0) {
                childWidthSize = myWidth;
                childWidthMode = MeasureSpec.AT_MOST;
            } else {
                childWidthSize = lp.width;
                childWidthMode = MeasureSpec.EXACTLY;
            }

            int childHeightMode;
            int childHeightSize;

            // Height spec: a fixed height is exact. Otherwise the child is unbounded when this
            // layout is, and capped at the parent's height when it is not.
            if (lp.height >= 0) {
                childHeightSize = lp.height;
                childHeightMode = MeasureSpec.EXACTLY;
            } else if (specHeightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSize = 0;
                childHeightMode = MeasureSpec.UNSPECIFIED;
            } else {
                childHeightSize = specHeightSize;
                childHeightMode = MeasureSpec.AT_MOST;
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode));

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            rowWidth += childWidth;

            // On overflow the previous row is closed: its width counts toward the widest row, its
            // height is added, and this child opens the next row. With inner width 300 and
            // children 120, 120 and 100, this closes a 240-wide row and opens one at 100.
            if (rowWidth > myWidth) {
                accumulatedWidth = Math.max(accumulatedWidth, oldRowWidth);

                foundHeight += accumulatedHeight;

                accumulatedHeight = child.getMeasuredHeight() +
                        lp.topMargin + lp.bottomMargin;

                rowWidth = childWidth;
            } else {
                accumulatedHeight = Math.max(accumulatedHeight, child.getMeasuredHeight() +
                        lp.topMargin + lp.bottomMargin);
            }

            // The last row is never closed by overflow, so it is added here.
            if (isLastChild) {
                accumulatedWidth = Math.max(accumulatedWidth, rowWidth);
                foundHeight += accumulatedHeight;
            }
        }

        // An EXACTLY width keeps the given size; otherwise the widest row plus horizontal padding
        // is used. Height is the exact size when given, otherwise the padding plus all row
        // heights, even under AT_MOST.
        setMeasuredDimension((specWidthMode == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) :
                        accumulatedWidth + getPaddingLeft() + getPaddingRight(),
                (specHeightMode == MeasureSpec.EXACTLY) ? specHeightSize : foundHeight);
    }

    /**
     * Fills in START or TOP when a component is missing, so passing BOTTOM stores BOTTOM | START.
     * The equality test compares the raw argument, so only a value equal to the stored one skips
     * requestLayout.
     */
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            mGravity = gravity;
            requestLayout();
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * -1 means the child has no gravity of its own; the attribute constructor reads
         * FlowLayout_Layout_gravity with the same default.
         */
        public int gravity = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.FlowLayout_Layout);
            try {
                gravity = a.getInt(StyleableRes.FlowLayout_Layout_gravity, -1);
            } finally {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
