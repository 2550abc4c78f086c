package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.core.SecureSettings;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * A5: with biometrics turned on in Settings and the user name not remembered, the login screen stays usable while
 * the sensor listens: the user types the user name, and a matching finger logs the user in. Settings, reopened, show
 * the switch on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // tall enough to show the whole drawer menu and every setting
public class BiometricLoginTest {
    @Test
    public void fingerprintLogsIn() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        app.tap("Use biometrics").idle(500);
        sensor.authenticationSucceeds();
        assertTrue(SecureSettings.getInstance().isConfigEnabled("USE_BIOMETRIC"));
        Drawer.open(app.tap("homeTab").idle(500), "Settings");
        assertTrue(app.screen(), ((CompoundButton) app.find("Use biometrics")).isChecked());

        app.tap("homeTab").idle(500).tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(app.screen(), ((EditText) app.find("username")).getText().length() == 0 && (prompt == null || !prompt.isShowing()));
        app.type("username", "demo");
        sensor.authenticationSucceeds();
        for (int i = 0; i < 100 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
    }
}
