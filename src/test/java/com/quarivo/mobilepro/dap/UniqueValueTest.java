package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** J2 uniqueness: a new asset whose number another record already has is refused by the server, and the form says so. */
@RunWith(RobolectricTestRunner.class)
public class UniqueValueTest {
    @Test
    public void duplicateNumberIsRefused() throws Exception {
        String form = "d0000000-0000-4000-8000-000000000004", number = "A-" + System.nanoTime();
        DapStandIn.add(form, UUID.randomUUID().toString(), "d0000000-0000-4000-8000-0000000003c1", number);
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Asset").until("Asset Register", 20);
        app.tap("Asset Register").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        app.type("textbox_text_input_edit_text", number);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.until("action_save", 5).tap("action_save");
        AlertDialog alert = null;
        // Up to 100 polls of 100 ms; an alert that is hidden or carries another message is
        // skipped, so only the refusal is kept.
        for (int i = 0; i < 100 && alert == null; i++) {
            app.idle(100);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && String.valueOf(Shadows.shadowOf(latest).getMessage()).startsWith("Data already exists")) {
                alert = latest;
            }
        }
        assertTrue(app.screen(), alert != null && String.valueOf(Shadows.shadowOf(alert).getMessage()).contains("Asset number"));
        // Splitting on the number with limit -1 gives one more piece than occurrences, so 2 means
        // the number appears once, in the seeded record only.
        assertEquals(2, DapStandIn.records(form).split(number, -1).length);
    }
}
