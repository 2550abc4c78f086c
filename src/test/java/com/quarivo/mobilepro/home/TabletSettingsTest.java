package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.core.SecureSettings;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * B7: on a tablet (the layouts switch at smallest width 600dp) Settings open as a split view, the menu pane (picture,
 * location, Settings, Log off, version) beside the settings; a setting changed there is kept as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletSettingsTest {
    @Test
    public void settingsShowBesideTheMenuPane() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        int[] menu = new int[2];
        int[] settings = new int[2];
        app.find("Log off").getLocationInWindow(menu);
        View compression = app.find("Image compression");
        compression.getLocationInWindow(settings);
        assertTrue(app.screen(), app.shows("Upload picture") && menu[0] + app.find("Log off").getWidth() <= settings[0]);

        assertTrue(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));
        app.tap("Image compression");
        assertFalse(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));
    }
}
