/*
 * Opens two links in turn in a signed-in app, first an action item's and then a finding's. It
 * checks that each reaches its own detail screen, so the second link is still handled after the
 * first.
 */
package app.audit;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** C7: an action item's link and then a finding's link, both opened while signed in, each open their target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SecondLinkTest {
    @Test
    public void secondLinkOpensItsTarget() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.open("https://mobilepro.example/?screenname=NavigatetoActionItemDetails&Uid=e0000000-0000-4000-8000-000000000801"
                + "&ParentUid=a0000000-0000-4000-8000-000000000101&LocationID=10&ModuleID=11");
        waitFor(app, "AI-801");
        app.open("https://mobilepro.example/?screenname=NavigatetoFindingDetails&Uid=a0000000-0000-4000-8000-000000000201"
                + "&ParentUid=a0000000-0000-4000-8000-000000000101&LocationID=10&ModuleID=11");
        waitFor(app, "F-201");
        assertTrue(app.screen(), app.shows("Blocked exit") && app.shows("Finding ID"));
    }

    /**
     * Polls up to 20 times, advancing the main looper one second and idling 250 ms per round. If
     * the text never appears, it fails with the screen dump as the message.
     */
    private static void waitFor(AppDriver app, String text) throws Exception {
        for (int i = 0; i < 20 && !app.shows(text); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(250);
        }
        assertTrue(app.screen(), app.shows(text));
    }
}
