package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the company's access code (a wrong one is refused), then the login of its user, up to the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void accessCodeThenLoginOpensTheHomeTiles() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "NOPE").tap("submitButton").idle(2000);
        app.find("accessCodeInput");
        app.type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.until("Audits", 20).shows("Incidents"));
    }
}
