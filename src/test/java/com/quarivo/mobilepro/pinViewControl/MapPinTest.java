/*
 * Drives the app from login through the audit findings to one finding's pin view, places the pin
 * with the centre button and saves it. It then checks that the coordinates stored in
 * SecureSettings are positive and that PopOutImageActivity reports the pin away from its origin.
 */
package com.quarivo.mobilepro.pinViewControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.SecureSettings;

/** L3: on an audit finding the user opens the site map, puts the pin in its centre and saves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MapPinTest {
    @Test
    public void pinIsPlacedOnTheSiteMap() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageFindingsLayout", 10).tap("manageFindingsLayout").until("Blocked exit", 10);
        app.touch("Blocked exit").until("pin_view", 10).tap("pin_view").idle(1000);
        assertEquals(app.screen(), "PopOutImageActivity", app.activity().getClass().getSimpleName());
        // Save starts disabled, so this check must run before btnCenter is tapped.
        assertTrue("nothing to save before the pin is placed", !app.find("btnSave").isEnabled());

        app.tap("btnCenter").idle(300);
        assertTrue("placing the pin enables Save", app.find("btnSave").isEnabled());
        app.tap("btnSave").idle(1000);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        // The key is used exactly as spelt; if the value is missing, parseFloat throws and the
        // test fails.
        float x = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Xaxix"));
        float y = Float.parseFloat(SecureSettings.getInstance().getConfigValue("Yaxix"));
        // The failure message shows the stored pair as "x,y".
        assertTrue(x + "," + y, x > 0 && y > 0 && !PopOutImageActivity.isAtOrigin());
    }
}
