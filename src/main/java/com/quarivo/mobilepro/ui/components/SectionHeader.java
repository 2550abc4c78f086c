/*
 * Shows one section header for a Control: a title, an optional icon, an optional add button, an
 * arrow and a divider. onFinishInflate finds the child views and records the title's original
 * layout params, colors and size, plus the container background. updateViews runs from setControl
 * and bindControl. It restores those defaults first and then applies overrides by title and by id,
 * so a reused header does not keep styling from an earlier control. Taps on the arrow or the
 * action button both report the current control to the ButtonClickedListener.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds;

import app.util.DensityUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.HeaderAction;

import app.core.AppContextHolder;
import app.core.LabelManager;

public class SectionHeader extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView iconView;
    private ImageView arrowView;
    private Button actionButton;
    private Control control;
    private View dividerView;
    private RelativeLayout container;
    private ButtonClickedListener buttonClickedListener;
    /**
     * Snapshot taken in onFinishInflate. updateViews restores it before applying any overrides,
     * which undoes the settings and "hide" styling when the header is reused.
     */
    private ViewGroup.LayoutParams defaultTitleParams;
    private ColorStateList defaultTitleColors;
    private float defaultTitleSize;
    private Drawable defaultContainerBackground;

    /**
     * Child views are only resolved in onFinishInflate, so no bind method may run before inflation
     * finishes.
     */
    public SectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires a non-null control, because its title, headerAction, icon and id are all read.
     */
    private void updateViews() {

        Typeface regularTypeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldType = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");

        titleView.setText(control.getTitle());
        arrowView.setVisibility(View.GONE);
        // The localized offline label is matched alongside the fixed English titles; a null label
        // is skipped.
        String offlineLabel = LabelManager.getInstance().getLabel("lblOfflineSetting",9);
        titleView.setLayoutParams(defaultTitleParams);
        titleView.setTextColor(defaultTitleColors);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize);
        container.setBackground(defaultContainerBackground);

        if(control!=null && control.getTitle() != null) {
            // Settings sections get a bold full-width title
            if (control.getTitle().equalsIgnoreCase("Password Management") || control.getTitle().equalsIgnoreCase("Login") || control.getTitle().equalsIgnoreCase("Media") || control.getTitle().equalsIgnoreCase("Offline Setting") || (offlineLabel != null && control.getTitle().equalsIgnoreCase(offlineLabel))) {
                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(titleLayoutParams);

                titleView.setTextColor(getResources().getColor(ColorIds.settings_title));
                titleView.setTypeface(boldType);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float) 13);


            } else if (control.getTitle().equalsIgnoreCase("hide")) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(4,60,4,10);
                container.setBackground(new ColorDrawable(Color.parseColor("#FFE5E5E5")));
                titleView.setText("");
                titleView.setLayoutParams(params);
            }
        }

        HeaderAction headerAction = control.headerAction;
        // The action button is shown only when addButton has text, which becomes its label.
        if (headerAction != null && !TextUtils.isEmpty(headerAction.addButton)) {
            actionButton.setText(headerAction.addButton);
            actionButton.setTypeface(regularTypeface);
            actionButton.setTextColor(getContext().getResources().getColor(ColorIds.custom_blue));
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(control.icon)) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(DensityUtils.getDrawableId(control.icon,getContext()));
            iconView.setContentDescription(control.icon);
        }
        // For these four ids the arrow replaces the action button. For SECTION_ACTION_ITEMS an
        // addButton of "Hide" hides the arrow as well.
        if(control.getId().equalsIgnoreCase("SECTION_ACTION_ITEMS") ||
                control.getId().equalsIgnoreCase("SECTION_EMPLOYEE_INVOLVED") ||
                control.getId().equalsIgnoreCase("SECTION_WITNESS_IDENTIFIED") ||
                control.getId().equalsIgnoreCase("SECTION_INSURANCE_INFORMATION") ) {
            arrowView.setVisibility(View.VISIBLE);
            if (control.getId().equalsIgnoreCase("SECTION_ACTION_ITEMS") && headerAction != null && "Hide".equalsIgnoreCase(headerAction.addButton)){
                arrowView.setVisibility(View.GONE);
            }
            arrowView.setImageResource(DrawableRes.arrow);
            actionButton.setVisibility(View.GONE);
        }
        // This runs after the id check, so for any id the arrow stays visible only when addButton
        // is non-empty.
        if(headerAction==null || TextUtils.isEmpty(headerAction.addButton)){
            arrowView.setVisibility(View.GONE);
        }
        // SECTION_LANGUAGE_OPTION and SECTION_PROGRAM hide the whole container. Every other id
        // makes it visible again, which matters when the header is reused.
        if(control.getId().equalsIgnoreCase("SECTION_LANGUAGE_OPTION")){
            container.setVisibility(GONE);
        }else {
            container.setVisibility(VISIBLE);
        }
        if(control.getId().equalsIgnoreCase("SECTION_PROGRAM")){
            container.setVisibility(GONE);
        }
    }
    /**
     * After updateViews, the icon is replaced by header_icon with 20 px left padding. Its
     * visibility then depends only on the three flags: it is visible if any of them is true, which
     * overrides the icon handling in updateViews.
     */
    public void bindControl(Control control, boolean showDot, boolean isIncomplete, boolean showCheck) {
        this.control = control;
        this.updateViews();

        iconView.setPadding(20,0,0,0);
        iconView.setImageResource(DrawableRes.header_icon);
        iconView.setContentDescription(control.icon);

        if (showDot || isIncomplete || showCheck) {
            this.iconView.setVisibility(View.VISIBLE);
            return;
        }
        this.iconView.setVisibility(View.GONE);
    }

    public void setDividerVisible(boolean visible) {
        if (visible) {
            this.dividerView.setVisibility(View.VISIBLE);
            return;
        }
        this.dividerView.setVisibility(View.GONE);
    }


    public ButtonClickedListener getButtonClickedListener() {
        return this.buttonClickedListener;
    }

    public Control getControl() {
        return this.control;
    }

    @Override
    public void onClick(View v) {
        if (this.control != null && this.buttonClickedListener != null) {
            this.buttonClickedListener.onButtonClick(this.control);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface regularTypeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        Typeface boldType = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");
        titleView = (TextView) this.findViewById(ResourceIds.title);
        titleView.setTypeface(boldType);
        actionButton = (Button) this.findViewById(ResourceIds.action_button);
        actionButton.setTypeface(regularTypeface);
        iconView = (ImageView) this.findViewById(ResourceIds.icon);
        container = (RelativeLayout) this.findViewById(ResourceIds.header_container);
        defaultTitleParams = titleView.getLayoutParams();
        defaultTitleColors = titleView.getTextColors();
        defaultTitleSize = titleView.getTextSize();
        defaultContainerBackground = container.getBackground();
        arrowView = (ImageView) this.findViewById(ResourceIds.icon_arrow);
        dividerView = this.findViewById(ResourceIds.divider);
        arrowView.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    public void setButtonClickedListener(ButtonClickedListener buttonClickedListener) {
        this.buttonClickedListener = buttonClickedListener;
    }

    /**
     * Restyles from the new control without touching the icon as bindControl does.
     */
    public void setControl(Control control) {
        this.control = control;
        this.updateViews();
    }

    public interface ButtonClickedListener {
        void onButtonClick(Control control);
    }

}
