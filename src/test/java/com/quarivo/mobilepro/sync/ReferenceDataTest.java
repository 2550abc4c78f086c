package com.quarivo.mobilepro.sync;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * M3: reference data is downloaded again at the next login: a label the company changed on the back-end meanwhile
 * shows in the drawer after the user logs off and on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ReferenceDataTest {
    @Test
    public void changedLabelArrivesAtTheNextLogin() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("toolbarAvatar").animate(500);
        assertTrue(app.screen(), app.shows("Upload picture"));
        String old = change("Add your photo");
        try {
            app.tap("Log off").idle(2000).until("loginButton", 10);
            app.type("username", "demo").type("password", "demo123").tap("loginButton");
            for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
                app.idle(100);
            }
            app.idle(1000).tap("toolbarAvatar").animate(500);
            assertTrue(app.screen(), app.shows("Add your photo"));
        } finally {
            change(old);
        }
    }

    /** Changes the drawer's "upload picture" label on the back-end; the label it replaced. */
    private static String change(String label) throws Exception {
        return new JSONObject(StandIn.post("/standin/lookup", new JSONObject().put("Path", new JSONArray()
                .put("Labels").put("9").put("lblUploadPicture")).put("Value", label).toString())).getString("Value");
    }
}
