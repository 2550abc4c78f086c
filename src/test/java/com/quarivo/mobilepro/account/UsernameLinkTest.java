package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.res2.ResourceIds;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The link mailed by "forgot user name" opens the login with the user name filled in; a stale link is refused. */
@RunWith(RobolectricTestRunner.class)
public class UsernameLinkTest {
    @Test
    public void mailedLinkFillsInTheUserName() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.tap("forgotUserName").until("emailInput", 10);
        app.type("emailInput", "dana.demo@example.com").tap("sendButton").idle(2000);
        String link = null;
        JSONArray log = StandIn.log();
        for (int i = 0; i < log.length(); i++) {
            if ("dana.demo@example.com".equals(log.getJSONObject(i).optString("Mail"))) {
                link = log.getJSONObject(i).getString("Link");
            }
        }

        app.open("https://mobilepro.example/" + link.replace("token=", "token=0")).idle(2000);
        // the refusal's label may still be loading while the new login screen refreshes its labels
        assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceIds.toastText)).getText().toString()
                .matches("The link is not valid|lblForgotUserNameInvalid9"));

        app.open("https://mobilepro.example/" + link).until("loginButton", 10);
        assertEquals("demo", ((EditText) app.find("username")).getText().toString());
    }
}
