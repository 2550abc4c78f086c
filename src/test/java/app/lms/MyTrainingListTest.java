/*
 * Opens my training from the LMS menu and checks that the Open tile counts exactly one item, and
 * that its list carries both the course and the assignment.
 */
package app.lms;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** G1: my training counts the user's open training and its list shows the course and the assignment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyTrainingListTest {
    @Test
    public void openTrainingIsCountedAndListed() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("LMS").until("myTrainingLMSActionItemLinearLayout", 10).tap("myTrainingLMSActionItemLinearLayout").until("Open", 10);
        // The screen text puts the tile label and its count on consecutive lines, so "Open\n1\n"
        // pins the count to 1. A count of 10 or 11 would not match.
        assertTrue(app.screen(), app.screen().contains("Open\n1\n"));
        app.tap("Open").until("Forklift Safety", 10);
        assertTrue(app.screen(), app.shows("Forklift refresher") && app.shows("E-learning"));
    }
}
