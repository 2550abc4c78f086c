package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2 formulas: a text typed and left without Done is kept; Distance is worked out from the two odometer readings as they are typed, and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class FormulaTest {
    @Test
    public void distanceFollowsTheReadings() throws Exception {
        String vehicle = "Pick-up " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        // the vehicle's name is taken when the user moves on to the next field, without Done
        app.find("textbox_text_input_edit_text").requestFocus();
        app.type("textbox_text_input_edit_text", vehicle);
        enter(app, "Odometer start", "1200");
        enter(app, "Odometer end", "1450");
        assertEquals(app.screen(), "250", AppDriver.byHint(root(app), "Distance").getText().toString());
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String saved = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000003", vehicle);
        assertTrue(String.valueOf(saved), saved != null && saved.matches(".*\"ControlUid\":\"d0000000-0000-4000-8000-0000000002c9\",\"Value\":250[,}].*"));
    }

    private static View root(AppDriver app) {
        return app.activity().getWindow().getDecorView();
    }

    private static void enter(AppDriver app, String label, String number) throws Exception {
        EditText field = AppDriver.byHint(root(app), label);
        field.requestFocus();
        field.setText(number);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the form recalculates and rebinds its rows in the background before the next reading is typed
        app.idle(2000);
    }
}
