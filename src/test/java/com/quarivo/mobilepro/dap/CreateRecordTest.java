package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J2 with M1: a new record is filled (a text and a drop-down) and saved; the summary shows it from Room and the DAP outbox brings it to the stand-in, which names its creator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreateRecordTest {
    @Test
    public void newRecordIsSavedAndUploaded() throws Exception {
        String topic = "Forklift safety " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until("Ladder safety", 20);
        // the new record's auto-populating shift fills in its lead, and the form binds its rows again half a second after opening
        app.tap("s5").until("textbox_text_input_edit_text", 10).animate(1000);
        app.type("textbox_text_input_edit_text", topic);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the department drop-down lists the system lookup, once the form has taken the topic
        EditText department = AppDriver.byHint(app.animate(1000).activity().getWindow().getDecorView(), "Department");
        department.performClick();
        app.pick(department, "Warehouse");
        assertTrue(app.screen(), app.shows("Warehouse"));
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);
        assertTrue(app.screen(), app.shows(topic));
        // the summary lists the form's summary fields, the auto-populated shift and its lead among them
        assertTrue(app.screen(), app.screen().contains("Shift\nDay\n") && app.screen().contains("Shift lead\nDay shift lead"));

        String list = "";
        for (int i = 0; i < 50 && !list.contains(topic); i++) {
            app.idle(200);
            list = DapStandIn.records("d0000000-0000-4000-8000-000000000002");
        }
        assertTrue(list, list.contains(topic) && list.contains("\"ControlUid\":\"d0000000-0000-4000-8000-0000000001c3\",\"Value\":102"));
        // the back-end names the record's creator, the posting user, as for the records of others
        String record = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000002", topic);
        assertTrue(record, record.contains("\"CreatedByFullName\":\"Dana Demo\""));
    }
}
