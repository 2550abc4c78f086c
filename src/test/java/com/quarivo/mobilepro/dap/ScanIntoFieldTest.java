package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.ui.main.barcode.BarcodeGraphic;
import com.quarivo.mobilepro.ui.main.barcode.GraphicOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * K2: a form's QR field opens the scanner (on a device with Play services), and the code read lands in the field and is saved
 * with the record. The camera gives no frames here, so the test hands the detected code to the scanner's overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanIntoFieldTest {
    @Test
    public void scannedCodeIsSavedInTheField() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Done before login starts any activity, so every availability check made from then on
        // sees the installed packages.
        playServices();
        String vehicle = "Reach truck " + System.nanoTime(), tag = "TAG-" + System.nanoTime();
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.until("search_src_text", 10).type("search_src_text", "Vehicle").until("Vehicle Check", 20);
        app.tap("Vehicle Check").until("s5", 20);
        app.tap("s5").until("textbox_text_input_edit_text", 10);
        app.type("textbox_text_input_edit_text", vehicle);
        ((EditText) app.find("textbox_text_input_edit_text")).onEditorAction(EditorInfo.IME_ACTION_DONE);

        AppDriver.byHint(app.activity().getWindow().getDecorView(), "Asset tag").performClick();
        app.until("graphicOverlay", 10);
        GraphicOverlay overlay = (GraphicOverlay) app.find("graphicOverlay");
        // rawValue and displayValue both hold the tag, so whichever one the overlay passes on
        // yields the same text.
        Barcode code = new Barcode();
        code.rawValue = tag;
        code.displayValue = tag;
        BarcodeGraphic graphic = new BarcodeGraphic(overlay);
        overlay.add(graphic);
        // updateItem hands the code to the graphic already added to the overlay; idling the main
        // looper for two seconds lets any work it posts run.
        graphic.updateItem(code);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        app.until("textbox_text_input_edit_text", 10).idle(1000);
        assertEquals(tag, AppDriver.byHint(app.activity().getWindow().getDecorView(), "Asset tag").getText().toString());

        app.until("action_save", 5).tap("action_save").until("tvExportToPDF", 15);
        String list = "";
        // list starts empty, so the loop always fetches at least once, then polls up to 50 times
        // at 200 ms until the tag appears.
        for (int i = 0; i < 50 && !list.contains(tag); i++) {
            app.idle(200);
            list = DapStandIn.records("d0000000-0000-4000-8000-000000000003");
        }
        assertTrue(list, list.contains(tag) && list.contains(vehicle));
    }

    /** Play services and the store as a device has them: installed and signed with the certificate the library checks. */
    private static void playServices() throws Exception {
        // Reflection reads a private static array of the library class zzm. Its first element is
        // passed to zzj's private method zzf, and the byte array that comes back becomes each
        // package's signature.
        Field certs = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = ((Object[]) certs.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        // Both package names are installed into Robolectric's shadow package manager with the same
        // signature and settings.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Adding one million to the library's GOOGLE_PLAY_SERVICES_VERSION_CODE keeps the
            // installed version above the library's own constant.
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE + 1000000;
            info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(cert))};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            // enabled and FLAG_SYSTEM mark each package as an enabled system app.
            info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
