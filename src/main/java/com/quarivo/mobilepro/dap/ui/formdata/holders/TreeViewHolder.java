/*
 * Builds one tree-list row in code. A vertical container holds a horizontal row (icon, title,
 * tick) and a two-pixel grey divider under it. The constructor creates every view once.
 * createNodeView fills in the title, indents the icon by the node's level, hides the icon on
 * leaves, turns inactive titles red, then attaches the views and returns the container. toggle
 * swaps the icon between a check image and the default shape.
 */
package com.quarivo.mobilepro.dap.ui.formdata.holders;

import kotlin.jvm.internal.Intrinsics;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.dap.store.entities.metadata.TreeNode;

import java.util.List;

/**
 * Builds the row view of a tree node: expand icon, title, tick and a divider line.
 */
public final class TreeViewHolder extends TreeNode.BaseNodeViewHolder<Object> {
    /**
     * Outer vertical container that createNodeView returns; it holds the row and then the divider.
     */
    private LinearLayout Super_Layout;
    private LinearLayout parent;
    private ImageView iv;
    private TextView tv;
    private ImageView ivTick;
    private View viewline;

    @SuppressLint({"ResourceType"})
    public TreeViewHolder(Context context) {
        super(context);

        String colorBorderString = "#B3B3B3";
        Super_Layout = new LinearLayout(context);
        Super_Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Super_Layout.setOrientation(LinearLayout.VERTICAL);

        viewline = new View(context);
        // Full width and 2 pixels high; LayoutParams sizes are raw pixels, not dp.
        viewline.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        viewline.setBackgroundColor(Color.parseColor(colorBorderString));

        parent = new LinearLayout(context);
        parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setGravity(Gravity.LEFT);

        iv = new ImageView(context);
        iv.setId(ResourceIds.button_wellness);
        iv.setImageResource(DrawableRes.ic_shape);

        // 50x50 pixels, centered vertically. createNodeView replaces these with wrap_content
        // params.
        LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(50, 50);
        linearLayout.setMargins(20, 0, 20, 0);
        linearLayout.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(linearLayout);

        tv = new TextView(context);
        // Padding of 10 pixels on all four sides of the title.
        int paddingSize  = 10;
        tv.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        // Puts a drawable on the title's right side; a 0 means no drawable on the other three
        // sides.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.button_selected_cancel, 0);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        tv.setTextSize(16);
        tv.setId(ResourceIds.title_action_item);
        tv.setTextAlignment(getLeft());

        textParams.setMargins(10, 0, 10, 0);
        tv.setLayoutParams(textParams);

        ivTick = new ImageView(context);
        ivTick.setId(ResourceIds.button_selected_next);
        ivTick.setImageResource(DrawableRes.button_selected_cancel);

        // The tick is 50x50 pixels and sits at the end of the row.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(50, 50);
        imageParams.gravity = Gravity.END;
        ivTick.setLayoutParams(imageParams);
        // The tick takes no space until it is made visible.
        ivTick.setVisibility(View.GONE);
    }

    @Override
    public View createNodeView(TreeNode node, Object value) {
        Intrinsics.checkNotNull(node);

        List children = node.children;
        // Nodes with children keep a visible icon indented 25 pixels per level, so level 2 gets 50
        // pixels of left padding.
        if (children != null && children.size() > 0) {
            Integer level = node.getLevel();
            Intrinsics.checkNotNull(level);
            int levelNumber = level.intValue();
            tv.setText(String.valueOf(value));
            iv.setPadding(levelNumber * 25, 0, 0, 0);
        } else {
            Integer level = node.getLevel();
            int leftPadding = 0;
            // Leaves at level 0 get no padding. Other leaves get 25 per level plus 24, so level 2
            // gives 74 pixels. A null level reaches the not-null check and throws.
            if (level == null || level.intValue() != 0) {
                Integer level2 = node.getLevel();
                Intrinsics.checkNotNull(level2);
                leftPadding = (level2.intValue() * 25) + 24;
            }
            tv.setText(String.valueOf(value));
            iv.setPadding(leftPadding, 0, 0, 0);
            tv.setText(String.valueOf(value));
            // The leaf's icon keeps its space, so the titles line up with nodes that show an icon.
            iv.setVisibility(View.INVISIBLE);
        }
        try {
            // Keeps the constructor's 20-pixel side margins and vertical centering; only the size
            // changes to wrap_content.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(20, 0, 20, 0);
            params.gravity = Gravity.CENTER_VERTICAL;

            iv.setLayoutParams(params);
        } catch (Exception e) {

        }

        boolean activeStatus = node.getActiveStatus();
        // Only inactive nodes change colour; nothing here sets the colour back for active nodes.
        if (!activeStatus) {
            tv.setTextColor(getContext().getResources().getColor(ColorIds.red));
        }

        // Hidden again before attaching, so a new row starts with no tick shown.
        ivTick.setVisibility(View.GONE);
        // The adding order fixes the row from left to right: icon, title, tick. These views go
        // into the fields' containers, so a second createNodeView call on the same holder would
        // add views that already have a parent, which Android rejects.
        parent.addView(iv);
        parent.addView(tv);
        parent.addView(ivTick);
        Super_Layout.addView(parent);
        Super_Layout.addView(viewline);

        return Super_Layout;
    }

    public final LinearLayout getSuper_Layout() {
        return Super_Layout;
    }

    /**
     * Replacing a field after createNodeView leaves the built row as it is; only the getters and
     * later calls such as toggle see the new view.
     */
    public final void setSuper_Layout(LinearLayout linearLayout) {
        Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
        Super_Layout = linearLayout;
    }

    public final LinearLayout getParentLayout() {
        return parent;
    }

    public final ImageView getIv() {
        return iv;
    }

    public final void setIv(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        iv = imageView;
    }

    public final void setParent(LinearLayout linearLayout) {
        Intrinsics.checkNotNullParameter(linearLayout, "<set-?>");
        parent = linearLayout;
    }

    public final TextView getTv() {
        return tv;
    }

    public final void setTv(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "<set-?>");
        tv = textView;
    }

    public final ImageView getIvTick() {
        return ivTick;
    }

    public final void setIvTick(ImageView imageView) {
        Intrinsics.checkNotNullParameter(imageView, "<set-?>");
        ivTick = imageView;
    }

    public final View getViewline() {
        return viewline;
    }

    public final void setViewline(View view) {
        Intrinsics.checkNotNullParameter(view, "<set-?>");
        viewline = view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void toggle(boolean active) {
        if (active) {
            iv.setImageResource(DrawableRes.ic_check_icon);
        } else {
            iv.setImageResource(DrawableRes.ic_shape);
        }
    }
}
