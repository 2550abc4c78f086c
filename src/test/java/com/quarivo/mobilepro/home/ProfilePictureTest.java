/*
 * Checks "Upload picture". The tap must start a GET_CONTENT picker; the test answers it with a
 * 40x40 red PNG written to the cache. It then polls icon() until the server holds content, decodes
 * that Base64 into a bitmap and checks its centre pixel is red. NATIVE graphics mode makes
 * compress and decode work on real pixels, which that check depends on.
 */
package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.quarivo.mobilepro.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.core.HttpClient;

/** B4: "Upload picture" in the drawer: the picked photo becomes the user's picture on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePictureTest {
    @Test
    public void pickedPhotoBecomesTheUsersPicture() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("toolbarAvatar").animate(500).tap("uploadPictureLabel").idle(300);
        // getNextStartedActivityForResult returns null when no activity was started for a result,
        // so the assertion covers both a missing picker and a wrong action.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(app.activity()).getNextStartedActivityForResult();
        assertTrue(picker != null && Intent.ACTION_GET_CONTENT.equals(picker.intent.getAction()));

        File photo = new File(app.activity().getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered for the same intent the app started, so it reaches the app's
        // result handler as if the user had picked the file.
        Shadows.shadowOf(app.activity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String content = "";
        // At most 50 rounds of 200 ms of looper time; the loop stops as soon as icon() returns
        // anything other than "".
        for (int i = 0; i < 50 && content.isEmpty(); i++) {
            app.idle(200);
            content = icon();
        }
        // the picture travels as one JSON string: no line breaks inside it
        assertTrue("the uploaded content has line breaks", content.indexOf('\n') < 0);
        byte[] png = Base64.decode(content, Base64.DEFAULT);
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue("the server holds no picture", uploaded != null);
        // The whole image is red, so the centre pixel (20, 20 here) stays red even if the server
        // scaled it; the comparison is on the full ARGB value, opaque red.
        assertTrue(uploaded.getPixel(uploaded.getWidth() / 2, uploaded.getHeight() / 2) == Color.RED);
    }

    /** The picture the stand-in holds for the signed-in user, "" when none. */
    private static String icon() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mobilepro.tenant.root") + "/papi/user/icon").openConnection();
        c.setRequestProperty("Authorization", HttpClient.getInstance().getAuthToken());
        // Any status but 200 counts as "no picture yet", so the polling loop keeps waiting instead
        // of failing.
        if (c.getResponseCode() != 200) {
            return "";
        }
        try (InputStream in = c.getInputStream()) {
            // optString with a "" default maps a reply without Content to "no picture".
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("Content", "");
        }
    }
}
