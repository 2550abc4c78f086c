package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Log off from the drawer: the home screen closes and the login screen is back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class LogOffTest {
    @Test
    public void logOffReturnsToTheLogin() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000);
        assertEquals(app.screen(), "BootActivity", app.activity().getClass().getSimpleName());
        app.until("loginButton", 10);
    }
}
