/*
 * Checks the database export from Settings. The test taps "Send database to support" and downloads
 * the zip from the server with the app's own auth token. It lists the entry names and requires
 * processmap.db and dap among them.
 */
package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertTrue;

import app.core.HttpClient;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** N3: the support user sends the app's databases from Settings; the server gets them zipped. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show the whole drawer menu and every setting
public class DbExportTest {
    @Test
    public void databasesReachTheServer() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        app.tap("Send database to support").idle(3000);
        List<String> names = new ArrayList<>();
        // The base URL comes from the mobilepro.tenant.root system property; if it is unset, the
        // text starts with "null" and the URL constructor throws.
        HttpURLConnection download = (HttpURLConnection) new URL(System.getProperty("mobilepro.tenant.root") + "/files/download/dbexport/10_1.zip").openConnection();
        // Uses the token the app holds after login, so the download runs as the same user that
        // sent the export.
        download.setRequestProperty("Authorization", HttpClient.getInstance().getAuthToken());
        try (ZipInputStream zip = new ZipInputStream(download.getInputStream())) {
            // getNextEntry returns null at the end of the archive; only the names are read, not
            // the contents.
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains("processmap.db") && names.contains("dap"));
    }
}
