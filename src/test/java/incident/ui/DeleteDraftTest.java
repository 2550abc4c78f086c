package incident.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** D6: an incident draft swiped away in "manage incidents" or "recent incidents" and deleted is removed from the back-end through the outbox. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DeleteDraftTest {
    @Test
    public void swipedDraftIsDeletedOnTheBackEnd() throws Exception {
        String title = "Draft to throw away " + System.currentTimeMillis() % 100000;
        String older = "Older draft to throw away " + System.currentTimeMillis() % 100000;
        // another device of the user saved the drafts before this one signs in
        AppDriver.start();
        ImsStandIn.addIncident(title, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        ImsStandIn.addIncident(older, "2021-05-06");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row").until(title, 20);
        swipeDelete(app, title);
        assertFalse(app.screen(), app.shows(title));

        // a draft of an older incident, saved lately, leads the recent incidents: swiped there, it is the one deleted
        app.back().until("Incidents", 10).tap("Incidents").until("recent_incidents_row", 10).tap("recent_incidents_row").until(older, 20);
        swipeDelete(app, older);
        assertFalse(ImsStandIn.incidents(), ImsStandIn.incidents().contains(older));
    }

    /** Swipes the row to the left, taps the "Delete" it reveals at its right end, and waits for the outbox to send. */
    private static void swipeDelete(AppDriver app, String title) throws Exception {
        View row = app.find(title);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        int[] xy = new int[2];
        row.getLocationInWindow(xy);
        float x = xy[0] + row.getWidth() * 0.8f, y = xy[1] + row.getHeight() / 2f;
        View root = app.activity().getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x - 400, y, 0));
        app.animate(500);
        assertTrue(text((ViewGroup) row, "Delete").isShown());
        t = SystemClock.uptimeMillis();
        x = xy[0] + row.getWidth() - 20;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle(1000);

        // the outbox is sent every 10 s
        for (int i = 0; i < 4 && ImsStandIn.incidents().contains(title); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertFalse(ImsStandIn.incidents(), ImsStandIn.incidents().contains(title));
    }

    private static View text(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
            if (v instanceof ViewGroup && text((ViewGroup) v, text) != null) {
                return text((ViewGroup) v, text);
            }
        }
        return null;
    }
}
