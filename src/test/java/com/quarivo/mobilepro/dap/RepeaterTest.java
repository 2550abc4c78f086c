package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2 repeaters: a record of a repeating section (Defects) is added, filled and saved with the record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class RepeaterTest {
    @Test
    public void repeaterRecordIsSaved() throws Exception {
        String vehicle = "Van " + System.nanoTime(), defect = "Cracked mirror " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        app.type("textbox_text_input_edit_text", vehicle);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView form = (RecyclerView) app.find("list");
        // Scrolling to the last adapter position binds the end of the form, so the repeater's add
        // button is on screen for the tap.
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        app.idle(500).tap("repeaterAddRecordButton");
        EditText field = null;
        // The new row's field can take several layout passes to appear, so each round rescrolls to
        // the end, up to 50 rounds of 200 ms, and stops once a view hinted Defect is found.
        for (int i = 0; i < 50 && field == null; i++) {
            form.scrollToPosition(form.getAdapter().getItemCount() - 1);
            app.idle(200);
            field = AppDriver.byHint(app.activity().getWindow().getDecorView(), "Defect");
        }
        field.setText(defect);
        // IME_ACTION_DONE commits the typed defect the way the keyboard's done key would, before
        // the save.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle(500);
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String saved = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000003", vehicle);
        assertTrue(String.valueOf(saved), saved != null && saved.contains(defect) && saved.contains("\"Repeater\""));
    }
}
