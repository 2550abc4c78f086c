package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2's check of required fields: a record whose required Topic is empty is not saved, and nothing reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RequiredFieldTest {
    @Test
    public void recordWithoutItsRequiredFieldIsNotSaved() throws Exception {
        String form = "d0000000-0000-4000-8000-000000000002";
        // Splitting with limit -1 yields one more piece than occurrences; for example, three
        // FormUid keys give four. Only equality with the later count matters, so the extra piece
        // cancels out.
        int before = DapStandIn.records(form).split("\"FormUid\"", -1).length;
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until("Ladder safety", 20);
        app.tap("s5").until("editText", 10);
        app.type("editText", "5");
        ((EditText) app.find("editText")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.until("action_save", 5).tap("action_save").idle(3000);

        assertFalse(app.screen(), app.shows("Email me a copy"));
        app.find("textbox_text_input_edit_text");
        assertEquals(before, DapStandIn.records(form).split("\"FormUid\"", -1).length);
    }
}
