package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each home tile opens its module's landing, and the home tab brings the tiles back. */
@RunWith(RobolectricTestRunner.class)
public class TileOpensModuleTest {
    @Test
    public void eachTileOpensItsModule() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        String[][] tiles = {
                {"Audits", "AuditMenuFragment"}, {"Incidents", "IncidentMenuFragment"}, {"BBS", "HomeFragment"},
                {"Wellness", "WellnessMenuFragment"}, {"Calendar", "CalendarFragment"}, {"Risk Assessment", "RiskAssessmentSearchFragment"}};
        for (String[] tile : tiles) {
            if (tile != tiles[0]) { // the home tab brings the tiles back (the risk assessment search, last, hides the tabs)
                app.tap("homeTab").idle(1000);
                assertEquals("MainFragment", shown(app));
            }
            app.until(tile[0], 10).tap(tile[0]).idle(1500);
            assertEquals(tile[0], tile[1], shown(app));
        }
    }

    private static String shown(AppDriver app) {
        FragmentActivity activity = (FragmentActivity) app.activity();
        int container = activity.getResources().getIdentifier("fragmentContainer", "id", activity.getPackageName());
        return activity.getSupportFragmentManager().findFragmentById(container).getClass().getSimpleName();
    }
}
