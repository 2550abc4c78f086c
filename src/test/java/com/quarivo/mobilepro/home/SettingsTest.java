package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.SecureSettings;

/** Settings from the drawer: the labelled switches show, and turning image compression off is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class SettingsTest {
    @Test
    public void imageCompressionSwitchIsKept() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        assertTrue(app.screen(), app.shows("Language") && app.shows("Save pictures to your device"));
        assertTrue(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));
        app.tap("Image compression");
        assertFalse(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));
    }
}
