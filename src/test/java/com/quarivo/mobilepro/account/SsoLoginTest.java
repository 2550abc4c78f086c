package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A4: the company of access code SSO signs its users in through its identity provider: the login button opens the
 * provider's sign-in page in the browser, the provider sends the browser back to the app with a code, and the app
 * exchanges it for tokens and logs in with them, up to the home tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {
    @Test
    public void signInThroughTheIdentityProviderOpensTheHomeTiles() throws Exception {
        AppDriver app = signIn("demo", "demo123");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        assertEquals(app.screen(), "MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screen(), app.until("Audits", 10).shows("Incidents"));
    }

    /**
     * Starts the app for the company SSO and taps login; then, as the browser, signs in on the provider's page, which
     * redirects to the app's scheme, and hands that redirect to the app.
     */
    static AppDriver signIn(String username, String password) throws Exception {
        installBrowser();
        AppDriver app = AppDriver.start();
        AppDriver.trustStandIn();
        app.idle(500).type("accessCodeInput", "SSO").tap("submitButton").until("loginButton", 10);
        app.tap("loginButton").idle(500);
        Uri page = null;
        for (Intent sent : app.sentOut) {
            page = Intent.ACTION_VIEW.equals(sent.getAction()) ? sent.getData() : page;
        }
        HttpURLConnection form = (HttpURLConnection) new URL(page.toString()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        return app.open(form.getHeaderField("Location"));
    }

    /** A device has a browser, which AppAuth looks for (an app that views http and https links). */
    private static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[]{new Signature("00")};
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        ResolveInfo view = new ResolveInfo();
        view.activityInfo = new ActivityInfo();
        view.activityInfo.packageName = browser.packageName;
        view.activityInfo.name = "org.example.browser.Browser";
        view.filter = new IntentFilter(Intent.ACTION_VIEW);
        view.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        view.filter.addDataScheme("http");
        view.filter.addDataScheme("https");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), view);
    }
}
