package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.SecureSettings;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.ui.main.NavDrawerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * B7: on a tablet (the layouts switch at smallest width 600dp) Settings open as a split view, the menu pane (picture,
 * location, Settings, Log off, version) beside the settings; a setting changed there is kept as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletSettingsTest {
    @Test
    public void settingsShowBesideTheMenuPane() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        int[] menu = new int[2];
        int[] settings = new int[2];
        app.find("Log off").getLocationInWindow(menu);
        View compression = app.find("Image compression");
        compression.getLocationInWindow(settings);
        assertTrue(app.screen(), app.shows("Upload picture") && menu[0] + app.find("Log off").getWidth() <= settings[0]);

        assertTrue(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));
        app.tap("Image compression");
        assertFalse(SecureSettings.getInstance().isConfigEnabled("IMAGE_COMPRESSION"));

        // a picture is picked, and the user logs off from the menu pane while it is still being uploaded
        app.tap("Upload picture");
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(app.activity()).getNextStartedActivityForResult();
        File photo = new File(app.activity().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Shadows.shadowOf(app.activity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        app.tap("menuItem3").idle(3000).until("loginButton", 10);
        // the menu pane that went with the screen no longer listens for the user's picture
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app.activity()))).keySet()) {
            assertFalse(receiver.getClass().getName(), receiver.getClass().getName().startsWith(NavDrawerFragment.class.getName()));
        }
    }
}
