package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A12: a "create audit" link (a QR code on site naming an audit template) opened before login leads, after login, to
 * a new audit of the template's protocol, without picking it from the protocol list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreateAuditLinkTest {
    @Test
    public void linkOpensANewAuditOfTheTemplate() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=CreateAudit&locationID=10&recordUid=a0000000-0000-4000-8000-0000000000a9&ModuleID=11")
                .until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 20 && !app.shows("Audit details"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertTrue(app.screen(), app.shows("Create Audit") && app.shows("Fire Safety Protocol (Audit)"));
    }
}
