package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** An installed version below the server's minimum supported version gets an update prompt that can't be dismissed, on the first screen that asks. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    @Test
    public void outdatedVersionMustUpdate() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "21.9.01";
        // the login screen asks as it opens and prompts when the answer arrives, not on a later screen
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            app.idle(100);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.screen(), "Update required", prompt == null ? null : Shadows.shadowOf(prompt).getTitle().toString());
        assertFalse(Shadows.shadowOf(prompt).isCancelable());
    }
}
