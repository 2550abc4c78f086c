package com.quarivo.mobilepro.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * L1: on a new action item the user attaches a picked file and opens it from its icon in an app that shows it, then a
 * voice recording, sees each listed and swipes it away, then attaches a photo from the camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AddAttachmentTest {
    @Test
    public void attachmentsAreAddedListedAndDeleted() throws Exception {
        AppDriver app = AttachmentFlow.actionItemForm();
        File picked = new File(app.activity().getCacheDir(), "site-notes.txt");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write("Handrail loose at stair B".getBytes());
        }
        AttachmentFlow.pickFile(app, Uri.fromFile(picked));
        AttachmentFlow.waitForRows(app, 1);
        assertEquals(app.screen(), 1, AttachmentFlow.rows(app).size());
        assertTrue(app.screen(), app.shows(".txt ("));
        app.touch("image_view").idle(500);
        assertTrue(app.sentOut.toString(), app.sentOut.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && "text/plain".equals(i.getType())));

        AttachmentFlow.swipeDelete(app, AttachmentFlow.rows(app).get(0));
        assertEquals(app.screen(), 0, AttachmentFlow.rows(app).size());

        // a voice note: the record button starts and then stops the recording
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionRecordAudio);
        app.idle(300);
        AlertDialog recorder = (AlertDialog) ShadowDialog.getLatestDialog();
        recorder.findViewById(R.id.record_button).performClick();
        app.idle(1200);
        recorder.findViewById(R.id.record_button).performClick();
        AttachmentFlow.waitForRows(app, 1);
        assertEquals(app.screen(), 1, AttachmentFlow.rows(app).size());
        assertTrue(app.screen(), app.shows(".wav"));
        AttachmentFlow.swipeDelete(app, AttachmentFlow.rows(app).get(0));
        assertEquals(app.screen(), 0, AttachmentFlow.rows(app).size());

        AttachmentFlow.takePhoto(app);
        AttachmentFlow.waitForRows(app, 1);
        assertEquals(app.screen(), 1, AttachmentFlow.rows(app).size());
        assertTrue(app.screen(), app.shows(".jpg ("));
    }
}
