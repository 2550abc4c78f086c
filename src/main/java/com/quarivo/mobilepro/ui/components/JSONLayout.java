/*
 * Renders a Control tree as nested linear layouts, one inflated view per visible child control.
 * bind stores the filter values. When the control differs from the current one, bind clears the
 * children and calls rebuild, which sets gravity and orientation and then inflates and configures
 * each child. Each child's layout resource id, taken from getType, decides how the child is
 * filled. Nested json_layout children receive the same adapter and filter values and bind
 * recursively, so setAdapter must come before bind. Inputs, selectors and buttons are wired to the
 * shared ControlAdapter, which also receives button clicks; a repeat bind with an equal control
 * keeps the views and only rebinds inputs through refreshFilters.
 */
package com.quarivo.mobilepro.ui.components;

import androidx.core.content.ContextCompat;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.controls.adapter.ControlAdapter;

import app.util.AppUtils;
import app.util.DensityUtils;
import app.util.StyledTypefaceSpan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;
import com.quarivo.mobilepro.ui.components.iims.ButtonControl;
import com.quarivo.mobilepro.ui.components.lms.ButtonPercentage;
import com.quarivo.mobilepro.ui.components.lms.CustomGraphIndicatorView;
import com.quarivo.mobilepro.ui.components.lms.CustomGraphView;
import com.quarivo.mobilepro.ui.main.BaseFragment;

import app.core.AppContextHolder;

import java.util.Iterator;
import java.util.List;

public class JSONLayout extends LinearLayout {

    private JsonLayoutListener jsonLayoutListener;
    /**
     * Compared in bind to choose between a full rebuild and a filter refresh; null until the first
     * bind.
     */
    private Control control;
    private ControlAdapter adapter;
    /**
     * Raw list: refreshFilters reads only its first element, cast to String, and nested layouts
     * receive the same list unchanged.
     */
    private List filterValues;

    public interface JsonLayoutListener {

    }

    /**
     * Only the inflation constructor exists, which is how addSubviews2 creates nested json_layout
     * children before casting them to JSONLayout.
     */
    public JSONLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Adjusts the margins of the vehicle length-of-service controls, depending on the device type
    private void applyServiceMargins(Control control,LayoutParams layoutParams){
        // These are independent ifs, so a later match overwrites margins set by an earlier one.
        // Ids that match none keep the 0,7,0,3 margins the caller set. Values are raw pixels,
        // unlike the dp-converted padding in addSubviews2.
        if(control.getId().equals("VEH_LENGTH_OF_SERVICE_AS_LABEL")){
            layoutParams.setMargins(0,-30,0,3);
        }
        if(control.getId().equals("VEH_LENGTH_OF_SERVICE_ICON")){
            if(BaseFragment.checkifDeviceIsTablet(getContext())){
                layoutParams.setMargins(10,7,0,3);
            }else{
                layoutParams.setMargins(25,7,0,3);
            }
        }
        if(control.getId().equals("VEH_LENGTH_OF_SERVICE_YEARS") || control.getId().equals("VEH_LENGTH_OF_SERVICE_WEEKS")){
            if(BaseFragment.checkifDeviceIsTablet(getContext())){
                layoutParams.setMargins(60,-10,0,3);
            }else{
                layoutParams.setMargins(110,-20,0,3);
            }
        }
        if(control.getId().equals("VEH_LENGTH_OF_SERVICE_YEARS")){
            if(BaseFragment.checkifDeviceIsTablet(getContext())){
                layoutParams.setMargins(60,-10,0,3);
            }else{
                layoutParams.setMargins(110,-20,0,3);
            }
        }
    }

    /**
     * Walks control.views in list order and appends one view per non-hidden child, so view order
     * follows list order. control.views is iterated without a null check here, unlike in
     * hasStretchableChild.
     */
    private void addSubviews2() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Iterator iterator = this.control.views.iterator();

        while(iterator.hasNext()) {
            final Control child = (Control)iterator.next();

            if(child.getHidden()){
                continue;
            }
            // getType yields a layout resource id, used both to inflate and to pick the branch
            // below. An id matching no branch is still added, with only padding and layout params.
            int id = child.getType();
            // attachToRoot is false, so the params below can be set before addView attaches the
            // view.
            View view = inflater.inflate(id, this, false);
            int leadingPadding = (int)DensityUtils.dpToPx(child.leadingindent);
            int topPadding = (int)DensityUtils.dpToPx(child.topindent);
            int trailingPadding = (int)DensityUtils.dpToPx(child.trailingindent);
            int bottomPadding = (int)DensityUtils.dpToPx(child.bottomindent);
            view.setPadding(leadingPadding, topPadding, trailingPadding, bottomPadding);
            // A child that is stretchable, or has a stretchable descendant, gets width 0 and
            // weight 1 so it shares the leftover space; otherwise it wraps its content (-2,
            // WRAP_CONTENT) with weight 0. Only the literal "vertical" forces MATCH_PARENT (-1)
            // width, and the weight is kept.
            Integer width = hasStretchableChild(child) ? 0 : -2;
            Float weight = hasStretchableChild(child) ? 1.0F : 0.0F;
            if ("vertical".equals(this.control.orientation)) {
                width = -1;
            }

            LayoutParams params = new LayoutParams(width.intValue(), -2, weight.floatValue());
            params.setMargins(0,7,0,3);
            applyServiceMargins(child,params);
            // Loaded once per child before the branch; used for text controls and some button
            // labels.
            Typeface defaultFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/gilroy-regular.otf");
            view.setLayoutParams(params);
            if (id == LayoutIds.json_layout) {
                JSONLayout jsonLayout = (JSONLayout)view;
                // The adapter is set before bind because bind may rebuild at once, and the nested
                // children use the adapter during that rebuild.
                jsonLayout.setAdapter(this.adapter);
                jsonLayout.bind(child, this.filterValues);
                String alignment = child.alignment;
                if (alignment != null && alignment.equals("right")) {
                    jsonLayout.setGravity(Gravity.RIGHT);
                }
            } else if (id == LayoutIds.image_control) {
                ImageView ivControl = (ImageView)view;
                ivControl.setImageResource(DensityUtils.getDrawableId(child.icon,getContext()));
                ivControl.setContentDescription(child.icon);
            } else if(id == LayoutIds.text_control) {
                TextView tvControl = (TextView)view;
                tvControl.setContentDescription(child.getId());
                tvControl.setTypeface(defaultFont);
                // A non-empty iconchar renders the text as an icon glyph; otherwise value is shown
                // as styled text.
                if (TextUtils.isEmpty(child.getIconchar())) {
                    applyTextStyle(child, tvControl);
                } else {
                    applyIconText(child, tvControl);
                }
            } else if(id == LayoutIds.single_select_control) {
                Log.d("JSONLayout", "addSubviews() called 1 " + child);
                // The selector is found by ResourceIds.control inside the inflated view and is
                // attached to the adapter before it is bound.
                SingleSelectFilterable filterable = (SingleSelectFilterable)view.findViewById(ResourceIds.control);
                adapter.attachFilterable(filterable);
                adapter.bindFilterable(filterable, child);
            } else if(id == LayoutIds.text_input_control) {
                Log.d("JSONLayout", "addSubviews() called 2 " + child);
                CustomTextInputLayout input = (CustomTextInputLayout)view.findViewById(ResourceIds.control);
                adapter.attachTextWatcher(input);
                adapter.bindTextInput(input, child, false,null);
            } else if (id == LayoutIds.graph_indicator_control) {
                CustomGraphIndicatorView customGraphIndicatorView = (CustomGraphIndicatorView) view;
                // payload2 and payload are cast to Integer and String, so a payload of any other
                // type throws ClassCastException.
                customGraphIndicatorView.setData((Integer) child.payload2, child.value, (String) child.payload);
            }  else if (id == LayoutIds.button_percentage_control) {
                ButtonPercentage buttonPercentage = (ButtonPercentage) view;
                // value must parse as a number and is rounded, e.g. "42.6" gives 43. A null or
                // non-numeric value throws.
                buttonPercentage.setProgressAndTitle(Math.round(Double.parseDouble(child.value)), child.getTitle());
                buttonPercentage.setOpacity(child.getSetOpacity());
            }  else if (id == LayoutIds.graph_control) {
                CustomGraphView customGraphView = (CustomGraphView) view;
                customGraphView.drawPieChart(child.pieSections);
            } else if(id == LayoutIds.button_control) {
                Log.d("JSONLayout", "addSubviews() called 3 " + child);
                // Buttons replace the weighted params with full-width, zero-weight params and a 5
                // px top margin, applied to both the inflated root and the inner ButtonControl.
                LayoutParams btnParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0F);
                btnParams.setMargins(0,5,0,0);
                view.setLayoutParams(btnParams);
                ButtonControl buttonControl = (ButtonControl)view.findViewById(ResourceIds.control);
                buttonControl.setLayoutParams(btnParams);
                // Ids outside this action set get special state only for the SPINNER variant
                // (pressed, progress bar shown, label hidden) and the OFFLINE variant (disabled,
                // white label). Ids in the set are drawn pressed with a white regular-font label.
                if(!child.getId().equals("ACTION_CLOSE") && !child.getId().equals("ACTION_APPROVE") && !child.getId().equals("ACTION_IMS_APPROVE") && !child.getId().equals("ACTION_IMS_REJECT") && !child.getId().equals("ACTION_EXTEND_DUE_DATE") && !child.getId().equals("ACTION_COMPLETE") && !child.getId().equals("VERIFICATION_REJECT") && !child.getId().equals("VERIFICATION_CLOSE") && !child.getId().equals("COMPLETE_FORM") && !child.getId().equals("FORM_TITLE_BUTTON") && !child.getId().equals("ACTION_LINKED_FINDINGS")){
                if(child.getId().equals("ACTION_LINKED_FINDINGS_SPINNER")) {
                     buttonControl.setButtonPressed(true);
                        TextView textView = buttonControl.findViewById(ResourceIds.control_text);
                        ProgressBar progressBar = buttonControl.findViewById(ResourceIds.progress_bar);
                        progressBar.setVisibility(VISIBLE);
                        textView.setVisibility(GONE);
                }else if(child.getId().equals("ACTION_LINKED_FINDINGS_OFFLINE")) {
                    buttonControl.setButtonDisable(true);
                    TextView textView = buttonControl.findViewById(ResourceIds.control_text);
                    textView.setTypeface(defaultFont);
                    textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }
                }
                else{
                    buttonControl.setButtonPressed(true);
                    TextView textView = buttonControl.findViewById(ResourceIds.control_text);
                    textView.setTypeface(defaultFont);
                    textView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                }

                // Every tap reports this loop's child, captured as final, to the adapter.
                buttonControl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.notifyControlUpdated(child);
                    }
                });
                // This is the earlier list plus ACTION_LINKED_FINDINGS_OFFLINE. Ids in it get
                // bindButtonText, and all other ids get bindButtonTextSingle.
                if (!child.getId().equals("ACTION_CLOSE") && !child.getId().equals("ACTION_APPROVE") && !child.getId().equals("ACTION_IMS_APPROVE") && !child.getId().equals("ACTION_IMS_REJECT") && !child.getId().equals("ACTION_EXTEND_DUE_DATE") && !child.getId().equals("ACTION_COMPLETE") && !child.getId().equals("VERIFICATION_REJECT") && !child.getId().equals("VERIFICATION_CLOSE") && !child.getId().equals("COMPLETE_FORM") && !child.getId().equals("FORM_TITLE_BUTTON") && !child.getId().equals("ACTION_LINKED_FINDINGS") && !child.getId().equals("ACTION_LINKED_FINDINGS_OFFLINE")) {
                    adapter.bindButtonTextSingle(buttonControl, child);
                } else {
                    adapter.bindButtonText(buttonControl, child);
                }
            }

            this.addView(view);
        }

    }

    /**
     * Gravity and orientation are set before the children are added, and requestLayout then
     * remeasures. bind calls this only after removeAllViews, so children never accumulate.
     */
    private void rebuild() {
        this.applyAlignment();
        this.applyOrientation();
        this.addSubviews2();
        this.requestLayout();
    }

    private void applyAlignment() {
        String alignment = this.control.alignment;
        // Only "right" changes gravity. Other values leave the gravity as it was, because it is
        // never reset here.
        if (alignment != null && alignment.equals("right")) {
            this.setGravity(Gravity.RIGHT);
        }

    }

    private void applyOrientation() {
        // 1 is LinearLayout.VERTICAL and is used for any value other than "horizontal", null
        // included; 0 is HORIZONTAL.
        int orientation = 1;
        if (AppUtils.objectsEqual(this.control.orientation, "horizontal")) {
            orientation = 0;
        }

        this.setOrientation(orientation);
    }

    private void applyIconText(Control control, TextView tvControl) {
        // Draws iconchar in the icon font at 32 sp with 4 dp padding, replacing the default font
        // the caller set. A color string that Color.parseColor rejects leaves the current color
        // and prints the stack trace; a null color uses icon_default.
        tvControl.setTextSize(32.0F);
        Typeface font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/MaterialIcons-Regular.ttf");
        tvControl.setTypeface(font);
        tvControl.setText(control.getIconchar());
        String color1 = control.color;
        if (color1 != null) {
            try {
                tvControl.setTextColor(Color.parseColor(color1));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            tvControl.setTextColor(this.getResources().getColor(ColorIds.icon_default));
        }

        int padding = (int)DensityUtils.dpToPx(4.0F);
        tvControl.setPadding(padding, padding, padding, padding);
    }

    private void applyTextStyle(Control control, TextView tvControl) {
        // fontsize maps small to 16, large to 20, verysmall to 12 and mediumsmall to 14 sp; an
        // unknown or null size falls back to 16.
        if ("small".equals(control.fontsize)) {
            tvControl.setTextSize(16.0F);
        } else if ("large".equals(control.fontsize)) {
            tvControl.setTextSize(20.0F);
        } else if ("verysmall".equals(control.fontsize)) {
            tvControl.setTextSize(12.0F);
        } else if ("mediumsmall".equals(control.fontsize)) {
            tvControl.setTextSize(14.0F);
        } else {
            tvControl.setTextSize(16.0F);
        }

        if (control.value != null) {

            Typeface boldType = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-bold.otf");
            Typeface regularTypeface = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

            StyledTypefaceSpan boldTypeface = new StyledTypefaceSpan("", boldType);
            StyledTypefaceSpan normalTypeface = new StyledTypefaceSpan("", regularTypeface);

            SpannableString spannabledText = new SpannableString(control.value);

            // "bold" spans the whole value with the bold font, and an empty or null fontstyle gets
            // the regular span. Any other style gets no span.
            if ("bold".equals(control.fontstyle)) {
                spannabledText.setSpan(boldTypeface, 0, spannabledText.length(), 0);
            }
            if(TextUtils.isEmpty(control.fontstyle)){
                spannabledText.setSpan(normalTypeface, 0, spannabledText.length(), 0);
            }
            // These two ids allow wrapping onto multiple lines; the service label also drops to 14
            // sp.
            if(control.getId().equals("VEH_LENGTH_OF_SERVICE_AS_LABEL") || control.getId().equals("NO_PERMISSION_TEXT")){
                tvControl.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                tvControl.setSingleLine(false);
                if(control.getId().equals("VEH_LENGTH_OF_SERVICE_AS_LABEL")){
                    tvControl.setTextSize(14);
                    tvControl.setTypeface(regularTypeface);
                }
            }
            tvControl.setText(spannabledText);
            // The regular typeface is set on the view after the text, so bold comes only from the
            // span.
            tvControl.setTypeface(regularTypeface);
        } else {
            tvControl.setText("");
        }

        // A hex string sets the color directly. A string that parseColor rejects falls into the
        // catch, which maps four theme color names; customBlue and customRed match ignoring case.
        // Any other name keeps the current color.
        try {
            tvControl.setTextColor(Color.parseColor(control.color));
        } catch (Exception e) {

            if ("secondary".equals(control.color)) {
                tvControl.setTextColor(getContext().getResources().getColor(ColorIds.secondary));
            } else if ("primary".equals(control.color)) {
                tvControl.setTextColor(getContext().getResources().getColor(ColorIds.primary));
            }
            else if ("customBlue".equalsIgnoreCase(control.color)) {
                tvControl.setTextColor(getContext().getResources().getColor(ColorIds.custom_blue));
            }
            else if ("customRed".equalsIgnoreCase(control.color)) {
                tvControl.setTextColor(getContext().getResources().getColor(ColorIds.custom_red));
            }

        }

        Integer maxlines = control.getMaxlines();

        // A null or non-positive maxlines leaves the line settings from the layout untouched.
        if (maxlines != null && maxlines > 0) {
            tvControl.setSingleLine(false);
            tvControl.setMaxLines(control.getMaxlines());
            if (control.seemore){

                // Long texts are cut and get a "View More" suffix
                if(tvControl.length() > maxlines * 45) {

                    // Worked example with maxlines 2: text longer than 90 characters is cut to 70,
                    // then gets "..." and the colored suffix. The result is parsed as HTML, so
                    // markup characters in the value are interpreted too.
                    String text = tvControl.getText().toString();
                    text = text.substring(0, maxlines * 35) + "...";
                    text += "<font color='#2b87cf'> View More</font>";
                    tvControl.setText(Html.fromHtml(text));
                }

            }
        }

    }

    /**
     * Depth-first search that is true when the control itself or any descendant is stretchable. A
     * null views list ends that branch as false.
     */
    private static boolean hasStretchableChild(Control control) {
        if (control.stretchable) {
            return true;
        } else {
            if (control.views != null) {
                Iterator iterator = control.views.iterator();

                while(iterator.hasNext()) {
                    Control child = (Control)iterator.next();
                    if (child.stretchable || hasStretchableChild(child)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    // Rebinds the input controls whose id differs from the first filter value
    private void refreshFilters(ViewGroup view) {
        // selectedValue stays null for a null or empty list. Each control is fetched again from
        // the adapter by its stored id, so rebound views show the adapter's current data.
        String selectedValue = null;
        if (this.filterValues != null && !this.filterValues.isEmpty()) {
            selectedValue = (String) this.filterValues.get(0);
        }
        for(int i = 0; i < view.getChildCount(); ++i) {
            View child = view.getChildAt(i);
            // Branches are checked in this order. Matched selector and input views are not
            // searched further; only other ViewGroups are recursed into.
            if (child instanceof SingleSelectFilterable) {
                SingleSelectFilterable filterable = (SingleSelectFilterable)child;
                if (!AppUtils.equalsOrBothEmpty(selectedValue, filterable.controlId)) {
                    adapter.bindFilterable(filterable, adapter.findControl(filterable.controlId));
                }
            } else if (child instanceof TextInputLayout) {
                TextInputLayout input = (TextInputLayout)child;
                String id = (String)input.getTag(ResourceIds.control_id);
                if (!AppUtils.equalsOrBothEmpty(selectedValue, id)) {
                    adapter.bindTextInput(input, adapter.findControl(id), false);
                }
            } else if (child instanceof CustomTextInputLayout) {
                CustomTextInputLayout input = (CustomTextInputLayout)child;
                String id = (String)input.getTag(ResourceIds.control_id);
                if (!AppUtils.equalsOrBothEmpty(selectedValue, id)) {
                    adapter.bindTextInput(input,adapter.findControl(id),false,null);
                }
            } else if (child instanceof ViewGroup) {
                refreshFilters((ViewGroup)child);
            }
        }
    }

    /**
     * filterValues is replaced on every call, even when nothing is rebuilt. A null control clears
     * all children and leaves control null, so the next non-null bind rebuilds.
     */
    public void bind(Control control, List filterValues) {
        this.filterValues = filterValues;
        if (!AppUtils.objectsEqual(this.control, control)) {
            this.control = control;
            this.removeAllViews();
            if (control != null) {
                this.rebuild();
            }
        } else {
            this.refreshFilters(this);
        }

    }

    /**
     * Must be called before bind, because addSubviews2 and refreshFilters call the adapter without
     * a null check.
     */
    public void setAdapter(ControlAdapter adapter) {
        this.adapter = adapter;
    }

    public void setJsonLayoutListener(JsonLayoutListener jsonLayoutListener) {
        this.jsonLayoutListener = jsonLayoutListener;
    }

    public ControlAdapter getAdapter() {
        return this.adapter;
    }

    public Control getControl() {
        return this.control;
    }

    public JsonLayoutListener getJsonLayoutListener() {
        return this.jsonLayoutListener;
    }

}
