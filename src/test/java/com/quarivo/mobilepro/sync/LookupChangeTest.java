package com.quarivo.mobilepro.sync;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * M3: the users of a location are downloaded again when the user moves there: a supervisor the company renamed on the
 * back-end shows under the new name in the wellness supervisor picker after moving to the other location and back.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupChangeTest {
    @Test
    public void renamedSupervisorArrivesWithTheLocationChange() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        String old = change("Nico Renamed");
        try {
            moveTo(app, "NW");
            moveTo(app, "MP");
            app.tap("Wellness").until("report_non_exception_wellness_layout", 10).tap("report_non_exception_wellness_layout");
            app.until("filterable_input", 15).idle(500);
            String offered = entries(app, AppDriver.byHint(app.activity().getWindow().getDecorView(), "lblSupervisor27"));
            assertTrue(offered, offered.contains("Nico Renamed") && !offered.contains("Nico Newbie"));
        } finally {
            change(old);
        }
    }

    /** The entries of a drop-down field's pop-up list, one a line. */
    private static String entries(AppDriver app, View field) throws Exception {
        field.requestFocus();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        app.idle(500);
        ListView list = AppDriver.listIn(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(list.getAdapter().getItem(i)).append('\n');
        }
        return out.toString();
    }

    /** Picks the location in the location tab and confirms the move. */
    private static void moveTo(AppDriver app, String code) throws Exception {
        app.tap("locationTab").until("locationList", 10);
        View row = app.find(code);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.idle(500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle(3000).until("Audits", 20);
    }

    /** Renames the newbie user on the back-end; the name it replaced. */
    private static String change(String name) throws Exception {
        return new JSONObject(StandIn.post("/standin/lookup", new JSONObject().put("Path", new JSONArray()
                .put("Users").put(2).put("FullName")).put("Value", name).toString())).getString("Value");
    }
}
