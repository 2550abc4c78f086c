/*
 * Opens the seed audit, taps the response footer and checks the HTML loaded into the guide-note
 * dialog's web view. It then attaches a file to the question from the documents screen, saves, and
 * waits until the back-end's copy of the audit lists one more document under its questions. Media
 * read permissions are granted up front, so the app starts the file picker instead of asking for
 * permission. The back-end count is taken before attaching, so attachments left by earlier runs do
 * not matter.
 */
package app.audit;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import app.res2.ResourceIds;

/**
 * C3: a question of the audit shows its guide note from the back-end, and a file attached to the question is
 * uploaded and then held by the back-end under that question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class QuestionNoteAndAttachmentTest {
    @Test
    public void guideNoteAndQuestionAttachment() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        Shadows.shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        ManageAuditsTest.showProgram(app, "Quarterly fire safety audit");
        app.touch("Quarterly fire safety audit").until("responseFooter", 15);

        app.tap("responseFooter").idle(2000);
        Dialog note = ShadowDialog.getLatestDialog();
        // Reads the data last passed to loadDataWithBaseURL, as Robolectric's shadow records it,
        // instead of a rendered page.
        String html = Shadows.shadowOf((WebView) note.findViewById(R.id.guide_notes_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<body><p>Walk every marked exit route."));
        note.dismiss();

        int before = attached();
        File picked = new File(app.activity().getCacheDir(), "exit-check.txt");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write("exit three".getBytes());
        }
        app.tap("documents").idle(1000);
        ShadowActivity activity = Shadows.shadowOf(app.activity());
        activity.clickMenuItem(R.id.actionAddFile);
        app.idle(300);
        // Answers the picker intent the app started with RESULT_OK and the cache file's URI, as if
        // the user had chosen that file.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.idle(1000);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        // The outbox is sent on a timer, so each round advances the looper 11 s, for up to four
        // rounds, until the count changes.
        for (int i = 0; i < 4 && attached() == before; i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(String.valueOf(before), attached() == before + 1);
    }

    /** How many files the back-end holds under the audit's question, as it answers the audit to a device. */
    private static int attached() throws Exception {
        String held = StandIn.get("/papi/v1/audits/ProgrambyUId?Uid=a0000000-0000-4000-8000-000000000101");
        // Counts DocumentUid keys only between the Questions and FindingsList keys of the answer.
        // split gives one more piece than there are matches, so 3 pieces mean 2 documents. If
        // either key is missing, indexOf returns -1 and substring throws.
        return held.substring(held.indexOf("\"Questions\""), held.indexOf("\"FindingsList\"")).split("\"DocumentUid\"").length - 1;
    }
}
