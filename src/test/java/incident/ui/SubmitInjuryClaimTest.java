package incident.ui;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.model.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.controls.adapter.ControlAdapter;

/** D4: the summary of an injury whose claim form is complete offers the claim row; swiping it and confirming submits the claim to the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SubmitInjuryClaimTest {
    @Test
    public void injuryClaimIsSubmitted() throws Exception {
        String held = submitClaim("Back strain lifting a crate", "iclm");
        assertTrue(held, held.contains("\"ClaimStatus\":\"Submitted\""));
    }

    /** Opens the incident's summary, swipes its claim row (the row of this control) and confirms; gives the incident as the stand-in holds it. */
    static String submitClaim(String title, String claimRowId) throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until(title, 20).touch(title).idle(3000);

        RecyclerView list = list(app.activity().getWindow().getDecorView());
        int claim = -1;
        for (int i = 0; i < ((ControlAdapter) list.getAdapter()).getVisibleItems().size(); i++) {
            if (claimRowId.equals(((Control) ((ControlAdapter) list.getAdapter()).getVisibleItems().get(i)).getId())) {
                claim = i;
            }
        }
        assertTrue(app.screen(), claim > 0);
        View row = list.findViewHolderForAdapterPosition(claim).itemView;

        // swipe the row to the left, then tap the "submit claim" button it reveals at its right end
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
        t = SystemClock.uptimeMillis();
        x = xy[0] + row.getWidth() - 20;
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.idle(1000);

        // "You are about to submit the claim": yes
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(3000);
        String held = ImsStandIn.incidents();
        held = held.substring(held.indexOf(title));
        return held.substring(0, held.indexOf("\"IncidentTitle\"") > 0 ? held.indexOf("\"IncidentTitle\"") : held.length());
    }

    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
