/*
 * Opens an existing incident's summary from manage incidents and counts the documents the back-end
 * holds for it. It then attaches a small text file by answering the add-file picker's intent with
 * the file's URI, and checks the attachments count and the size shown. After saving, it moves the
 * looper past the outbox interval until the back-end holds exactly one more document of 19 bytes.
 */
package incident.ui;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/** D1: a file attached on an incident's summary is listed there and, once saved, uploaded to the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class IncidentAttachmentTest {
    @Test
    public void attachedFileIsUploaded() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // Grants the media read permissions and sets external storage to the parent of the public
        // Pictures directory before any file is attached.
        Shadows.shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        app.tap("Incidents").until("manage_incidents_row", 10).tap("manage_incidents_row");
        app.until("Back strain lifting a crate", 20).touch("Back strain lifting a crate").idle(3000);
        // Splitting on the key gives one piece more than the number of occurrences. For example,
        // two DocumentUid keys give three pieces, so before is 2.
        int before = held().split("\"DocumentUid\"").length - 1;

        File picked = new File(app.activity().getCacheDir(), "crate-lift-notes.txt");
        try (OutputStream out = new FileOutputStream(picked)) {
            // The text is 19 ASCII bytes, which is the ".txt (19 B)" shown and the "Size":19
            // checked on the back-end.
            out.write("Crate weighed 32 kg".getBytes());
        }
        ShadowActivity activity = Shadows.shadowOf(app.activity());
        activity.clickMenuItem(R.id.actionAddFile);
        app.idle(300);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        // Answers the pending picker request with RESULT_OK and the file's URI, as a file chooser
        // would.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.idle(2000);
        assertTrue(app.screen(), app.shows("Attachments (" + (before + 1) + ")") && app.shows(".txt (19 B)"));

        // saved, the file goes up to the back-end with the outbox (sent every 10 s)
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.saveMenu, 0);
        app.idle(2000);
        // Stops once the document count changes or after 4 passes of 11 s each.
        for (int i = 0; i < 4 && held().split("\"DocumentUid\"").length - 1 == before; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(held(), held().split("\"DocumentUid\"").length - 1 == before + 1 && held().contains("\"Size\":19"));
    }

    /** What the back-end holds for the incident. */
    private static String held() throws Exception {
        String held = ImsStandIn.incidents();
        held = held.substring(held.indexOf("Back strain lifting a crate"));
        // Cuts from this incident's title up to the next "IncidentTitle" key, so documents of
        // later incidents are not counted; if no later key follows, the cut runs to the end.
        return held.substring(0, held.indexOf("\"IncidentTitle\"") > 0 ? held.indexOf("\"IncidentTitle\"") : held.length());
    }
}
