package app.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * G2: Launch on an online course gets a launch token from the stand-in and opens the course screen, whose web view posts
 * the token to the course's launch address; closing it returns to my training.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OnlineCourseTest {
    @Test
    public void launchOpensTheCoursePage() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("LMS").until("myTrainingLMSActionItemLinearLayout", 10).tap("myTrainingLMSActionItemLinearLayout").until("Open", 10);
        app.tap("Open").until("Forklift Safety", 10);
        app.tap("Launch").until("closeButton", 10);
        assertEquals("LMSWebActivity", app.activity().getClass().getSimpleName());

        // Robolectric's web view loads nothing: the page it would show is asked of the stand-in with the same post.
        Bundle course = ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments().get(0).requireArguments();
        assertTrue(course.getString("LaunchURL"), course.getString("LaunchURL").startsWith(System.getProperty("mobilepro.tenant.root") + "/lms/player?CourseId=1&PrimeKey=701"));
        HttpURLConnection post = (HttpURLConnection) new URL(course.getString("LaunchURL")).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(course.getString("Token"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Course 1 (stand-in player)") && page.contains("Outcome 701"));

        app.tap("closeButton").until("Forklift Safety", 10);
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
    }
}
