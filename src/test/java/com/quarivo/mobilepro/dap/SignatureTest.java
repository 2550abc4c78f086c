package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J2 signature: the driver signs in the signature pad; the signature is saved with the record as an image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SignatureTest {
    @Test
    public void signatureIsSaved() throws Exception {
        String vehicle = "Tractor " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        app.type("textbox_text_input_edit_text", vehicle);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.tap("button_sign").idle(500);

        Dialog pad = ShadowDialog.getLatestDialog();
        View drawing = pad.findViewById(R.id.mobileimageEditPreviewImage);
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 8, 10 + i * 4, 0));
        }
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 90, 50, 0));
        pad.findViewById(R.id.mobileimageEditButtonOk).performClick();
        app.idle(1000);
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String saved = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000003", vehicle);
        // a PNG's bytes in base 64 start with iVBOR
        assertTrue(String.valueOf(saved), saved != null && saved.matches(".*\"ControlUid\":\"d0000000-0000-4000-8000-0000000002c5\",\"Value\":\"iVBOR.*"));
    }
}
