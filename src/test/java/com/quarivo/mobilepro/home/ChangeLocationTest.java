/*
 * Checks a location change: the test picks the NW row on the location tab and confirms the dialog.
 * It waits for the Audits tile, then checks that LocationManager reports NW and that the screen
 * shows NW and no longer MP.
 */
package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.LocationManager;

/** The location tab lists the user's other location; confirming it moves the user there and the tiles come back. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationTest {
    @Test
    public void pickingAnotherLocationMovesTheUser() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("locationTab").until("locationList", 10);
        Drawer.pickRow(app, "NW");
        // Tapping the row only opens the confirmation; the move happens through its positive
        // button.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle(3000).until("Audits", 20);
        assertEquals("NW", LocationManager.getInstance().getCurrentLocation().Code);
        assertTrue(app.screen(), app.shows("NW") && !app.shows("MP"));
    }
}
