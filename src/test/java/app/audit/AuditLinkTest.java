/*
 * Starts the app cold with an access code and hands it a finding link while the login screen is
 * still showing. It then signs in and checks that the finding's detail opens afterwards. The waits
 * are bounded polling loops.
 */
package app.audit;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** C7: a link to an audit's finding (as a mail hands it on) is kept over the login and then opens that finding. */
@RunWith(RobolectricTestRunner.class)
public class AuditLinkTest {
    @Test
    public void findingLinkOpensTheFinding() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=NavigatetoFindingDetails&Uid=a0000000-0000-4000-8000-000000000201"
                + "&ParentUid=a0000000-0000-4000-8000-000000000101&LocationID=10&ModuleID=11").until("loginButton", 10);
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        // Waits up to 300 rounds of 100 ms for MainActivity, checked by simple class name, before
        // looking for the finding.
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        for (int i = 0; i < 20 && !app.shows("Finding ID"); i++) {
            // Also advances the main looper one second per round, at most 20 rounds, so that
            // delayed posts from the link handling get to run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertTrue(app.screen(), app.shows("Blocked exit") && app.shows("F-201") && app.shows("Quarterly fire safety audit"));
    }
}
