package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.res2.ResourceIds;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** B6: reporting offline from Settings shows the offline banner and turns the indicator to offline; turning it off again undoes both. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class OfflineBannerTest {
    @Test
    public void offlineReportingShowsTheBanner() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        assertFalse(app.activity().findViewById(ResourceIds.offlineBanner).isShown());
        assertEquals("Online", app.activity().findViewById(ResourceIds.connectivityIndicator).getContentDescription());

        app.tap("Offline reporting").idle(500);
        assertTrue(app.screen(), app.activity().findViewById(ResourceIds.offlineBanner).isShown() && app.shows("The app is offline"));
        assertEquals("Offline", app.activity().findViewById(ResourceIds.connectivityIndicator).getContentDescription());

        app.tap("Offline reporting").idle(500);
        assertFalse(app.activity().findViewById(ResourceIds.offlineBanner).isShown());
        assertEquals("Online", app.activity().findViewById(ResourceIds.connectivityIndicator).getContentDescription());
    }
}
