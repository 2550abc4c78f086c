/*
 * Wraps a CustomTextInputLayout as a tap-to-scan field that trades scan requests and results with
 * the rest of the app over the default EventBus. A tap on the inner input posts a ScanRequest
 * carrying fieldKey, required and requestCode. Whoever performs the scan posts back a sticky
 * ScanResult, and this view takes it only when both its code and its requestCode match. A match
 * fills the text, removes that sticky event and calls the listener. Registration follows window
 * attach and detach, and inputLayout is looked up in onFinishInflate, so setters that use it need
 * inflation to have finished.
 */
package com.quarivo.mobilepro.ui.components;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.util.AppUtils;

import logging.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import org.greenrobot.eventbus.ThreadMode;

public class BarcodeScanner extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so one flag is shared by every BarcodeScanner. It is set only when a matching result
     * reaches a listener. onDetachedFromWindow resets it.
     */
    public static Boolean scanned = false;

    /**
     * Sent in each ScanRequest and compared with ScanResult.code; together with requestCode it
     * decides which result this field accepts.
     */
    public String fieldKey;
    public int requestCode;
    /**
     * Only forwarded in the ScanRequest; nothing in this view acts on it.
     */
    public boolean required;
    /**
     * Assigned in onFinishInflate from ResourceIds.barcodeInput, so it is null before inflation
     * completes.
     */
    public CustomTextInputLayout inputLayout;

    /**
     * Called only after a matching result. When it is null the text is still filled and the sticky
     * event still removed, but scanned is not set.
     */
    public OnBarcodeScannedListener listener;

    public BarcodeScanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assumes the inner edit text is an UnderlinedTextInput. Disabling keeps the disabled or
     * normal background depending on useDisabledBackground, and re-enabling explicitly restores
     * DrawableRes.inputBackground.
     */
    public void setEnabledState(boolean isEnabled, boolean useDisabledBackground) {
        UnderlinedTextInput editText = (UnderlinedTextInput) inputLayout.getEditText();
        if (null != editText) {
            if (!isEnabled) {
                inputLayout.setDisableProperties(true);

                if (useDisabledBackground) {
                    editText.setDisabledBackground(true);
                } else {
                    editText.setDisabledBackground(false);
                }
            } else {
                inputLayout.setDisableProperties(false);
                editText.setBackgroundDrawable(getResources().getDrawable(DrawableRes.inputBackground));
            }
        }
    }


    /**
     * Does nothing before inflation. Passing false hides the error but leaves the old message set,
     * because the message is only written when enabled is true.
     */
    public void showError(boolean enabled, String message) {
        if (inputLayout != null) {
            inputLayout.setErrorEnabled(enabled);
            if (enabled) {
                inputLayout.setError(message);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d("BarcodeScanner", "onAttachedToWindow() called");
        super.onAttachedToWindow();
        // EventBus throws if the same subscriber registers twice, so the check lets the view be
        // attached again without failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Because the subscription is sticky, the latest ScanResult is delivered as soon as the view
     * registers, so a result posted while it was detached still arrives on reattach. MAIN mode
     * runs setText on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBarcodeScanned(ScanResult event) {
        Log.d("BarcodeScanner", "onBarcodeScanned() called with: event = [" + event + "]");
        TextView editText = inputLayout.getEditText();
        // Every registered scanner receives every result, and this filter keeps only the one meant
        // for this field. For example, two fields with the same key but requestCodes 1 and 2 never
        // take each other's results.
        if (AppUtils.objectsEqual(fieldKey, event.code) && editText != null && requestCode == event.requestCode) {
            editText.setText(event.value);
            // Only the consumed result is cleared, so other subscribers keep theirs.
            EventBus.getDefault().removeStickyEvent(event);
            if (null != listener) {
                scanned = true;
                listener.onBarcodeScanned(this, event.value);
            }
        }

    }

    @Override
    public void onClick(View v) {
        Logger.log("onClick");
        // Posted non-sticky, so only subscribers registered at this moment see the request.
        EventBus.getDefault().post(new ScanRequest(fieldKey, required, requestCode));
    }


    @Override
    protected void onDetachedFromWindow() {
        Log.d("BarcodeScanner", "onDetachedFromWindow() called");
        super.onDetachedFromWindow();
        // Unregistering stops results from reaching a detached view, which would otherwise write
        // into a view no longer on screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (scanned) {
            scanned = false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputLayout = findViewById(ResourceIds.barcodeInput);
        UnderlinedTextInput v = (UnderlinedTextInput) inputLayout.getEditText();
        if (v != null) {
            v.setOnClickListener(this);
        }
    }

    public void setBoldBackground(boolean isBold) {
        UnderlinedTextInput editText = (UnderlinedTextInput) inputLayout.getEditText();
        if (null != editText) {
            editText.setBoldBackground(isBold);
        }
    }

    public void setLabel(CharSequence label) {
        inputLayout.setHint(label);
    }

    public void setValue(String value) {
        TextView editText = (UnderlinedTextInput) inputLayout.getEditText();
        if (null != editText) {
            editText.setText(value);
        }
    }


    public interface OnBarcodeScannedListener {
        void onBarcodeScanned(BarcodeScanner barcodeScanner, String barcodeValue);
    }


    /**
     * Event posted by onClick; its fields copy fieldKey, required and requestCode from the tapped
     * scanner.
     */
    public static class ScanRequest {
        public String code;
        public boolean required;
        public int requestCode;

        ScanRequest(String code, boolean required, int requestCode) {
            this.code = code;
            this.required = required;
            this.requestCode = requestCode;
        }
    }


    /**
     * Result event that onBarcodeScanned receives. code and requestCode select the receiving
     * field, and value becomes its text.
     */
    public static class ScanResult {
        public String code;
        public String value;
        public boolean valid;
        public int requestCode;

        public ScanResult(String code, String value, boolean valid, int requestCode) {
            this.code = code;
            this.value = value;
            this.valid = valid;
            this.requestCode = requestCode;
        }
    }
}
