package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J4: a new Vehicle Check searches its related inspections by a typed text, picks one (the list's Save shows once a record
 * is picked) and is saved; the link is saved with the record on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedRecordTest {
    @Test
    public void linkedRecordIsSavedWithTheRecord() throws Exception {
        String vehicle = "Forklift " + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        app.type("textbox_text_input_edit_text", vehicle);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.tap("bt_related_doc_search").until("Dock 2 morning inspection", 20);
        app.tap("search_button").type("search_src_text", "dock 2").tap("applyButton").until("Dock 2 morning inspection", 20);
        app.tap("Dock 2 morning inspection").until("actionSave", 5).tap("actionSave").until("bt_related_doc_search", 10);
        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);

        String linked = DapStandIn.saved(app, "d0000000-0000-4000-8000-000000000003", vehicle);
        assertTrue(String.valueOf(linked), linked != null && linked.contains("\"DocumentUid\":\"d0000000-0000-4000-8000-0000000000e1\""));
    }
}
