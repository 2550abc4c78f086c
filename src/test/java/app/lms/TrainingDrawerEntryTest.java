package app.lms;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's Training entry opens the training sessions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show the whole drawer menu
public class TrainingDrawerEntryTest {
    @Test
    public void trainingEntryOpensTheSessions() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("toolbarAvatar").animate(500).tap("Training").until("Hoist operation class", 10);
        assertTrue(app.screen(), app.shows("Forklift refresher"));
    }
}
