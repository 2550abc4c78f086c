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

/** An installed version below the server's minimum supported version gets an update prompt that can't be dismissed. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {
    @Test
    public void outdatedVersionMustUpdate() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "21.9.01";
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").idle(2000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.screen(), "Update required", Shadows.shadowOf(prompt).getTitle().toString());
        assertFalse(Shadows.shadowOf(prompt).isCancelable());
    }
}
