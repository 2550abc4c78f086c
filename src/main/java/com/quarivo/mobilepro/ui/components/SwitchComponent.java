/*
 * Wraps a Switch, a sub-label TextView and an error TextView that are found in onFinishInflate.
 * The switch state is kept as a string, s2. The setters only store values, and callers then call
 * refreshView to push title, state, sub-label and error text into the child views. Each change of
 * the switch's checked state rewrites s2 as "1" or "0", applies the content description and
 * notifies the registered SwitchChangeListener.
 */
package com.quarivo.mobilepro.ui.components;

import app.res2.ResourceIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.core.AppContextHolder;

public class SwitchComponent extends LinearLayout {
    public Switch s;
    public TextView errorView;
    public TextView t;
    /**
     * Title put on the switch in onFinishInflate and refreshView; later changes show only after
     * refreshView.
     */
    public CharSequence text;
    /**
     * Applied to the switch only when its checked state changes, not at inflation.
     */
    public String contentDescription;

    public boolean iserrorMessageVisible;
    /**
     * Switch state as text. refreshView treats "1", in any case, as checked and everything else,
     * including null, as unchecked.
     */
    public String s2;
    public String errorMessage;

    public boolean required;
    private SwitchChangeListener listener;
    /**
     * One-shot flag: refreshView applies full-width layout params and padding once, then clears
     * it.
     */
    public boolean isToggleFromDapModule;
    public String controlSubLabel;

    public interface SwitchChangeListener  {

        void OnSwitchChanged(SwitchComponent sender );
    }
    public SwitchComponent(Context context, AttributeSet attrs) {
        super(context, attrs);


    }
    public String getControlSubLabel() {

        return this.controlSubLabel;
    }
    public CharSequence getControlTitle() {

        return this.text;
    }
    public void setControlSubLabel(String controlSubLabel) {

        this.controlSubLabel = controlSubLabel;
    }
    public void setControlTitle(CharSequence text) {

        this.text = text;
    }

    public boolean isErrorVisible(){
        return this.iserrorMessageVisible;
    }

    public void setIserrorMessageVisible(boolean iserrorMessageVisible){
        this.iserrorMessageVisible = iserrorMessageVisible;
    }

    public String getErrorMessage(){
        return this.errorMessage;
    }

    public void setErrorMessage(String errorMessage){
        this.errorMessage = errorMessage;
    }

    public String getSwitchText(){
        return this.s2;
    }

    public void setSwitchText(String s2){
        this.s2 = s2;
    }

    public boolean isToggleFromDapModule() {
        return isToggleFromDapModule;
    }

    public void setToggleFromDapModule(boolean toggleFromDapModule) {
        isToggleFromDapModule = toggleFromDapModule;
    }

    public void setRequired(boolean required){
        this.required = required;
    }

    public void setSwitchControlListener(SwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Typeface trebuchet_ms_gilroReg = Typeface. createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        this.s = findViewById(ResourceIds.swControl);
        this.s.setTypeface(trebuchet_ms_gilroReg);

        this.errorView = findViewById(ResourceIds.tvError);
        this.errorView.setTypeface(trebuchet_ms_gilroReg);

        this.t = findViewById(ResourceIds.subLabel);
        // A null or empty sub-label hides the view; equalsIgnoreCase("") serves only as an
        // emptiness test.
        if (getControlSubLabel() != null && !getControlSubLabel().equalsIgnoreCase("")){
            this.t.setVisibility(VISIBLE);
            this.t.setText(getControlSubLabel());
        }else{
            this.t.setVisibility(GONE);
        }
        // Uses the title set before inflation; a title set later needs refreshView.
        this.s.setText(getControlTitle());

        this.s.setTypeface(trebuchet_ms_gilroReg);
        this.s.setGravity(Gravity.LEFT);
        this.s.setTextColor(Color.BLACK);

        this.s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads s.isChecked rather than the isChecked argument; both describe the same
                // switch.
                if (s.isChecked()){
                    s2 = "1";
                }else{
                    s2 = "0";
                }
                s.setContentDescription(contentDescription);
                notifyListener();
            }
        });

    }


    private void notifyListener() {
        if(this.listener != null) {
            this.listener.OnSwitchChanged(this);
        }
    }

    public void refreshView() {

        this.s.setText(getControlTitle());

        if (getSwitchText() != null && getSwitchText().equalsIgnoreCase("1")){
            // setChecked fires the change listener only when the state actually changes, so
            // refreshView can rewrite s2 and notify the listener.
            this.s.setChecked(true);
        }else{
            this.s.setChecked(false);
        }

        if (getControlSubLabel() != null &&  !getControlSubLabel().equalsIgnoreCase("")){
            this.t.setVisibility(VISIBLE);
            this.t.setText(getControlSubLabel());
        }else
            this.t.setVisibility(GONE);

        if (isErrorVisible()) {
            errorView.setVisibility(VISIBLE);
            errorView.setText(getErrorMessage());
        }else {
            errorView.setVisibility(GONE);
            // The text is cleared too, so a stale message is not kept while hidden.
            errorView.setText("");
        }

        if (isToggleFromDapModule()){
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.s.setLayoutParams(params);
            // Padding values are in pixels.
            this.s.setPadding(4, 0, 0, 4);
            this.s.requestLayout();
            // Clearing the flag keeps later refreshView calls from reapplying these layout params.
            setToggleFromDapModule(false);
        }
    }
}
