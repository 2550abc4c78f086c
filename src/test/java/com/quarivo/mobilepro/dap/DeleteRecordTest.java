/*
 * Seeds a Toolbox Talk record on the server, logs in as the demo user and opens that record's
 * summary from the form's list. It then deletes the record through the toolbar menu and its
 * confirmation dialog, and polls the server's record list until the topic is gone.
 */
package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

/** J3 delete: a record deleted from its summary leaves the list and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeleteRecordTest {
    @Test
    public void deletedRecordLeavesTheServer() throws Exception {
        // The nanoTime suffix makes the topic unique, so a record left by an earlier run cannot
        // satisfy the list checks.
        String topic = "Scaffold check " + System.nanoTime(), uid = UUID.randomUUID().toString();
        DapStandIn.add("d0000000-0000-4000-8000-000000000002", uid, "d0000000-0000-4000-8000-0000000001c1", topic);
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Toolbox").until("Toolbox Talk", 20);
        app.tap("Toolbox Talk").until(topic, 20);
        app.touch(topic).until("tvExportToPDF", 10);
        // Delete sits in the toolbar's overflow menu
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_delete, 0);
        app.idle(1000);
        // The second of idling lets the dialog appear; its positive button confirms the delete.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String list = DapStandIn.records("d0000000-0000-4000-8000-000000000002");
        // Polls up to 50 times at 200 ms, about 10 s in all, for the deletion to reach the server.
        for (int i = 0; i < 50 && list.contains(topic); i++) {
            app.idle(200);
            list = DapStandIn.records("d0000000-0000-4000-8000-000000000002");
        }
        assertFalse(list, list.contains(topic));
        assertTrue(list, list.contains(uid));
    }
}
