package com.quarivo.mobilepro.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;
import com.quarivo.mobilepro.data.common.AttachmentEntity;
import com.quarivo.mobilepro.ui.components.calendar.CalendarImageControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.core.AttachmentProvider;

/**
 * M2: the photo of a saved action item is uploaded from the file outbox; the server hands the same bytes back and lists
 * the photo with the action item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class FileUploadTest {
    @Test
    public void attachmentReachesTheServer() throws Exception {
        AppDriver app = AttachmentFlow.actionItemForm();
        AppDriver.byHint(app.activity().findViewById(android.R.id.content), "lblActionItemTitle").setText("Photo of the broken gate");
        app.idle(300).tap("multiselect").until("Val Viewer", 10);
        AppDriver.touchRow(app.find("Val Viewer"));
        app.idle(300);
        Shadows.shadowOf(app.activity()).clickMenuItem(android.R.id.home);
        app.until("multiselect", 10);

        AttachmentFlow.takePhoto(app);
        AttachmentFlow.waitForRows(app, 1);
        String entityId = ((CalendarImageControl) AttachmentFlow.row(AttachmentFlow.rows(app).get(0)).findViewById(R.id.card)).getEntityId();
        AttachmentEntity attachment = AttachmentProvider.getInstance().findByEntityId(entityId);
        byte[] photo = Files.readAllBytes(AttachmentProvider.getInstance().getFile(attachment).toPath());
        Shadows.shadowOf(app.activity()).clickMenuItem(R.id.actionSave);

        byte[] uploaded = null;
        for (int i = 0; i < 60 && uploaded == null; i++) {
            // the outbox sends on its broadcasts and every few seconds: let the app's clock run on
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
            uploaded = StandIn.download("/files/download/" + entityId);
        }
        assertNotNull("the photo never reached the server", uploaded);
        assertArrayEquals(photo, uploaded);
        assertNotNull("the attachment has no server id", AttachmentProvider.getInstance().findByEntityId(entityId).Id);
        // the action item comes back from the server with the photo among its attachments, for the next download
        String list = "";
        for (int i = 0; i < 30 && !list.contains(entityId); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(200);
            list = new String(StandIn.download("/papi/calendar/actionitems?&dateTo=2100-01-01&limit=100"), StandardCharsets.UTF_8);
        }
        assertTrue(list, list.contains("Photo of the broken gate") && list.contains(entityId));
    }
}
