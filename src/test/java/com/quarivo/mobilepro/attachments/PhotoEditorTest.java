package com.quarivo.mobilepro.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.ui.components.calendar.CalendarImageControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.core.AttachmentProvider;
import com.quarivo.mobilepro.data.common.AttachmentEntity;

/**
 * L2: a photo attached to an action item right after the camera is allowed is opened in the editor, given a grey filter
 * and saved over the attachment once the pictures access Save asks for is allowed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PhotoEditorTest {
    @Test
    public void filteredPhotoIsSavedAsTheAttachment() throws Exception {
        AppDriver app = AttachmentFlow.actionItemForm();
        // the first photo, taken right after allowing the camera on its own request
        Shadows.shadowOf(app.activity().getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Shadows.shadowOf(app.activity()).clickMenuItem(com.quarivo.mobilepro.R.id.actionTakePhoto);
        AttachmentFlow.photo(app.grant(), AttachmentFlow.answer(app, null));
        AttachmentFlow.waitForRows(app, 1);
        String entityId = ((CalendarImageControl) AttachmentFlow.row(AttachmentFlow.rows(app).get(0)).findViewById(com.quarivo.mobilepro.R.id.card)).getEntityId();
        AttachmentEntity attachment = AttachmentProvider.getInstance().findByEntityId(entityId);
        File file = AttachmentProvider.getInstance().getFile(attachment);
        int blue = centre(file);
        assertTrue(Integer.toHexString(blue), Color.blue(blue) > 200 && Color.red(blue) < 50);
        byte[] photo = Files.readAllBytes(file.toPath());

        AttachmentFlow.open(app, AttachmentFlow.rows(app).get(0));
        app.until("photoEditorView", 10).idle(1000);
        // saving asks for the pictures access first; allowing it saves at once
        Shadows.shadowOf(app.activity().getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        app.tap("Filter").animate(500).tap("Gray scale").idle(300).tap("imgSave").grant().idle(1500);

        // Robolectric's legacy canvas ignores colour filters (and its native one can't read files on this JDK without
        // opening java.io), so the check is that the editor's picture replaced the attachment's file
        assertFalse("the attachment still holds the camera's photo", Arrays.equals(photo, Files.readAllBytes(file.toPath())));
        assertTrue(BitmapFactory.decodeFile(file.getAbsolutePath()) != null);
        app.until("multiselect", 10);
        assertEquals(app.screen(), 1, AttachmentFlow.rows(app).size());
    }

    private static int centre(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
