package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J3 export PDF: the summary's Export to PDF fetches the record's PDF from the stand-in and hands it to a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class ExportPdfTest {
    @Test
    public void recordIsExportedAsPdf() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until("Dock 2 morning inspection", 20);
        app.touch("Dock 2 morning inspection").until("tvExportToPDF", 10);
        app.tap("tvExportToPDF");
        Intent view = null;
        for (int i = 0; i < 100 && view == null; i++) {
            app.idle(100);
            for (Intent sent : app.sentOut) {
                if ("application/pdf".equals(sent.getType())) {
                    view = sent;
                }
            }
        }
        assertTrue(String.valueOf(app.sentOut), view != null && Intent.ACTION_VIEW.equals(view.getAction()));
        // the viewer gets the file the app stored in its external files, through the app's file provider
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DAP_Exported_PDF/" + view.getData().getLastPathSegment());
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Dock 2 morning inspection"));
    }
}
