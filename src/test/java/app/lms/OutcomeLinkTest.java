/*
 * Sends two training links as VIEW intents through the app's forwarding activity. The first goes
 * to outcome 702, and the dialog it leaves is accepted; the second goes to outcome 703. The test
 * then climbs from the "Ladder Safety" text to its row container and compares that row's
 * background with the highlight colour.
 */
package app.lms;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** G5: a training link opens my training with the linked outcome highlighted, also after a link to another's training. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OutcomeLinkTest {
    @Test
    public void linkOpensTheOutcome() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        open(app, 702).until("Ladder Safety", 15).idle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        open(app, 703).until("Ladder Safety", 15).idle(1000);
        View row = app.find("Ladder Safety");
        // The loop climbs parents until it reaches the view with id itemContainer, because that
        // row, not the text view, carries the highlight background.
        while (row.getId() != R.id.itemContainer) {
            row = (View) row.getParent();
        }
        assertEquals(ContextCompat.getColor(app.activity(), R.color.itemHighlighted), ((ColorDrawable) row.getBackground()).getColor());
    }

    /** Opens a training link as the browser hands it to the app. */
    private static AppDriver open(AppDriver app, long outcomeId) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/open?screenname=LMS&ModuleID=46&OutComeID=" + outcomeId + "&LocationID=10"));
        // The explicit class name sends the link straight to the forwarding activity; idle(0) then
        // lets that activity run before the caller waits for text.
        link.setClassName(app.activity(), "com.quarivo.mobilepro.IntentForwordingActivity");
        app.activity().startActivity(link);
        return app.idle(0);
    }
}
