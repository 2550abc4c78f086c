package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.android.gms.vision.barcode.Barcode;
import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.ui.main.barcode.BarcodeGraphic;
import com.quarivo.mobilepro.ui.main.barcode.GraphicOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * K1: the home Scan tab starts the camera once the user allows it (its snackbar's Ok still asks after the tab is
 * left), and reads a code: a code that is not the app's (a word, a network's code) is refused, a form's QR code opens its record's summary. The camera gives no frames here, so the test hands
 * the detected code to the scanner's overlay, as the detector does.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Test
    public void scannedCodesAreActedOn() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the tab asks for the camera, and starts it once allowed
        app.tap("scanTab").until("graphicOverlay", 10).grant();
        assertEquals("Tap to capture. Pinch/Stretch to zoom", ShadowToast.getTextOfLatestToast());
        app.back().idle(500);
        // the camera's snackbar stays on the home: its Ok asks again without the scan screen
        app.tap("Ok");

        for (String code : new String[]{"hello", "WIFI:T:WPA;S:home;P:secret;;"}) {
            scan(app, code);
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(code, "Invalid QR code!!", Shadows.shadowOf(refused).getMessage().toString());
            refused.dismiss();
            app.back().idle(500);
        }

        scan(app, "{\"FormUid\":\"d0000000-0000-4000-8000-000000000001\",\"RecordUid\":\"d0000000-0000-4000-8000-0000000000e1\",\"LocationId\":\"10\"}");
        // the scanner's steps wait a second each on the main thread between the downloads
        for (int i = 0; i < 20 && !app.shows("Export to PDF"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            app.idle(500);
        }
        assertTrue(app.screen(), app.shows("Site Inspection") && app.shows("Export to PDF"));
    }

    private static void scan(AppDriver app, String value) throws Exception {
        app.tap("scanTab").until("graphicOverlay", 10);
        GraphicOverlay overlay = (GraphicOverlay) app.find("graphicOverlay");
        Barcode code = new Barcode();
        code.rawValue = value;
        code.displayValue = value;
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        overlay.add(graphic);
        graphic.updateItem(code);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        app.idle(1000);
    }
}
