package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A12: a "create near miss" link (a QR code on site) opened before login leads, after login, to a new incident report set to near miss. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NearMissLinkTest {
    @Test
    public void linkOpensANewNearMissReport() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=CREATENEARMISS").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 20 && !"true".equals(tag(app)); i++) {
            // the menu and the report screen each wait a second before they act on the link
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertEquals(app.screen(), "true", tag(app));

        // logging off and in again without a link opens the home screen, not the link's report again
        app.back().idle(1000);
        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
        assertNull(app.screen(), app.activity().getIntent().getStringExtra("CREATENEARMISS"));
    }

    private static Object tag(AppDriver app) {
        try {
            return app.find("nearMissIcon").getTag();
        } catch (AssertionError notYet) {
            return null;
        }
    }
}
