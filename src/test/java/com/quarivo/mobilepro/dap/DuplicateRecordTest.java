package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * J3 duplicate: the summary's Copy opens a new record with the values of the one shown; saved, it reaches the stand-in as a record
 * of its own and the original stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class DuplicateRecordTest {
    @Test
    public void copyIsSavedAsANewRecord() throws Exception {
        String topic = "Manual handling " + System.nanoTime(), uid = UUID.randomUUID().toString();
        DapStandIn.add("d0000000-0000-4000-8000-000000000002", uid, "d0000000-0000-4000-8000-0000000001c1", topic);
        String vehicle = "Reach truck " + System.nanoTime();
        DapStandIn.add("d0000000-0000-4000-8000-000000000003", UUID.randomUUID().toString(), "d0000000-0000-4000-8000-0000000002c1", vehicle);
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until(topic, 20);
        app.touch(topic).until("tvDuplicate", 10);
        // the form binds its rows again half a second after opening (and after the shift's auto-populate)
        app.tap("tvDuplicate").until("textbox_text_input_edit_text", 15).animate(1000);
        EditText field = (EditText) app.find("textbox_text_input_edit_text");
        assertTrue(app.screen(), field.getText().toString().equals(topic));
        app.type("textbox_text_input_edit_text", topic + " (copy)");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // the rows are bound with the new topic before Save is tapped, as a user would see them
        app.idle(500).until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String copy = null, original = null;
        for (int i = 0; i < 50 && copy == null; i++) {
            app.idle(200);
            JSONArray records = new JSONObject(DapStandIn.records("d0000000-0000-4000-8000-000000000002")).getJSONArray("Data");
            for (int r = 0; r < records.length(); r++) {
                JSONObject record = records.getJSONObject(r);
                if (record.toString().contains(topic + " (copy)")) {
                    copy = record.getString("Uid");
                } else if (record.getString("Uid").equals(uid)) {
                    original = record.toString();
                }
            }
        }
        assertTrue(String.valueOf(copy), copy != null && !copy.equals(uid));
        assertTrue(String.valueOf(original), original != null && original.contains("\"" + topic + "\""));

        // Second step: a copy keeps the user's edits across a screen the form opens and returns from (a Vehicle Check's
        // related inspections)
        app.back().until(topic, 10).back().until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until(vehicle, 20);
        app.touch(vehicle).until("tvDuplicate", 10);
        app.tap("tvDuplicate").until("textbox_text_input_edit_text", 15).animate(1000);
        app.type("textbox_text_input_edit_text", vehicle + " (copy)");
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.idle(500).tap("bt_related_doc_search").until("applyButton", 20).idle(1000);
        app.back().until("bt_related_doc_search", 10).idle(1000);
        assertEquals(vehicle + " (copy)", ((EditText) app.find("textbox_text_input_edit_text")).getText().toString());
    }
}
