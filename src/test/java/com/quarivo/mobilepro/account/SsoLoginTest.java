package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        AppDriver.installBrowser();
        AppDriver app = AppDriver.start();
        AppDriver.trustStandIn();
        app.idle(500).type("accessCodeInput", "SSO").tap("submitButton").until("loginButton", 10);
        app.tap("loginButton").idle(500);
        return app.open(app.browse(username, password));
    }
}
