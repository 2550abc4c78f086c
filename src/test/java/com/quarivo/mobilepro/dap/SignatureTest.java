package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;
import com.google.gson.Gson;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.model.SignPath;
import com.quarivo.mobilepro.model.SignPathStroke;
import com.quarivo.mobilepro.ui.components.DrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2 signature: the driver signs in the signature pad; the signature is saved with the record as an image. The narrow
 * screen makes the pad taller than it is wide, and a stroke below the width keeps its height in the stroke path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h800dp")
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
        // Every event shares downTime t and advances eventTime in 10 ms steps, so each sequence
        // reads as one gesture.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // First stroke: starts at (10,10), then ten moves of 8 px right and 4 px down reach
        // (90,50), where the up event ends it.
        for (int i = 1; i <= 10; i++) {
            drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * 8, 10 + i * 4, 0));
        }
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 90, 50, 0));
        // a second stroke down the pad, below its width
        float w = drawing.getWidth();
        // Height must exceed width by more than 40 px, so the second stroke's end at y = w + 30
        // still lies on the pad.
        assertTrue(drawing.getWidth() + "x" + drawing.getHeight(), w > 0 && drawing.getHeight() > w + 40);
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move adds w/10 to y, so the tenth move, index 9, reaches y = 20 + w, past the
            // width.
            drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 2, 20 + i * (w / 10), 0));
        }
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 40, w + 30, 0));
        SignPathStroke low = new Gson().fromJson(((DrawingView) drawing).getSignPath(), SignPath.class).strokes.get(1);
        // With a width of 200 px, the tenth move at y = 220 is stored as 220 / 200 = 1.1.
        assertEquals((20 + w) / w, low.moveY.get(9), 0.001f);
        // The up event at w + 30 gives (w + 30) / w; for a width of 200 that is 1.15.
        assertEquals((w + 30) / w, low.finishY, 0.001f);
        // OK closes the pad and hands the drawing to the form before the record is saved.
        pad.findViewById(R.id.mobileimageEditButtonOk).performClick();
        app.idle(1000);
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String saved = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000003", vehicle);
        // a PNG's bytes in base 64 start with iVBOR
        assertTrue(String.valueOf(saved), saved != null && saved.matches(".*\"ControlUid\":\"d0000000-0000-4000-8000-0000000002c5\",\"Value\":\"iVBOR.*"));
    }
}
