package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * A12: a "create audit" link (a QR code on site naming an audit template) opened before login leads, after login, to
 * a new audit of the template's protocol, without picking it from the protocol list. Once saved, the audit can take a
 * new finding (C4).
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

        String title = "Stairwell check " + System.nanoTime();
        AppDriver.byHint(app.activity().findViewById(android.R.id.content), "Audit").setText(title);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the typed title reaches the audit after a pause
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // the outbox is sent every 10 s; its answer asks whether to conduct the audit now: not now
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(1000).tap("homeTab").until("Audits", 10).tap("Audits").until("Manage findings", 10).tap("Manage findings").until("Blocked exit", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.add_finding, 0);
        app.until("Finding location", 10);
        View form = app.activity().findViewById(android.R.id.content);
        app.pick(AppDriver.byHint(form, "Audit type"), "Site");
        app.pick(AppDriver.byHint(form, "lblAudit"), title);
        // a warning the pick opens is answered as a user would, and the audit must stay picked
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(500);
        }
        assertEquals(app.screen(), title, AppDriver.byHint(form, "lblAudit").getText().toString());
    }
}
