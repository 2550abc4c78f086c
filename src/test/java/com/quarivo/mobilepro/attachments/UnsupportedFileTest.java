/*
 * Writes a small .exe file into the app's cache, feeds its file URI to the action item form as a
 * picked file, then checks that the latest toast carries the refusal text and that no attachment
 * row was added.
 */
package com.quarivo.mobilepro.attachments;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** L1: a picked file of a type the app doesn't take (a program) is refused with a message and not attached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class UnsupportedFileTest {
    @Test
    public void pickedProgramIsRefused() throws Exception {
        AppDriver app = AttachmentFlow.actionItemForm();
        File picked = new File(app.activity().getCacheDir(), "setup.exe");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{'M', 'Z', 0, 0});
        }
        AttachmentFlow.pickFile(app, Uri.fromFile(picked));
        // One second of idling lets the pick be handled and the toast posted before either check
        // reads them.
        app.idle(1000);
        assertEquals("File Type Not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(app.screen(), 0, AttachmentFlow.rows(app).size());
    }
}
