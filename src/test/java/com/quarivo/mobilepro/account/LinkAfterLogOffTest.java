/*
 * Twice logs off, opens a link on the login screen and logs in again, checking that the link's
 * screen opens: a questionnaire, then an incident. An interceptor holds each wellness data request
 * until logIn releases the shared semaphore, so that sync ends only after the home has had time to
 * load.
 */
package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertTrue;

import app.core.HttpClient;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;

import okhttp3.OkHttpClient;

/**
 * A link opened on the login screen after a log off opens its screen after the login, also when a module's sync
 * (here the wellness data, answered only once the home shows) ends after the home has loaded its tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LinkAfterLogOffTest {
    /**
     * Starts with no permits, so a wellness request blocks until logIn releases one; each release
     * lets one held request through.
     */
    private final Semaphore wellness = new Semaphore(0);

    @Test
    public void linksAfterLogOffOpenTheirScreens() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // The HTTP client's private OkHttpClient is read and replaced with a copy that adds the
        // interceptor, so later requests pass through it.
        OkHttpClient client = ReflectionHelpers.getField(HttpClient.getInstance(), "client");
        ReflectionHelpers.setField(HttpClient.getInstance(), "client", client.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().equals("/papi/wellness/data")) {
                wellness.acquireUninterruptibly();
            }
            return chain.proceed(chain.request());
        }).build());

        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=NavigatetoQuestionnaire&Uid=A0000000-0000-4000-8000-000000000101&ModuleID=11&LocationID=10")
                .until("loginButton", 10);
        logIn(app, "Exits");
        assertTrue(app.screen(), app.shows("Quarterly fire safety audit") && app.shows("Exits"));

        app.tap("toolbarAvatar").animate(500).tap("Log off").idle(2000).until("loginButton", 10);
        app.open("https://mobilepro.example/?screenname=INCIDENTSUMMARY&Uid=B0000000-0000-4000-8000-000000000303&LocationID=10&ModuleID=15")
                .until("loginButton", 10);
        logIn(app, "Delivery van scraped the gate post");
        assertTrue(app.screen(), app.shows("INC-303") && app.shows("Delivery van scraped the gate post"));
    }

    private void logIn(AppDriver app, String shown) throws Exception {
        app.type("username", "demo").type("password", "demo123").tap("loginButton");
        for (int i = 0; i < 300 && !app.activity().getClass().getSimpleName().equals("MainActivity"); i++) {
            app.idle(100);
        }
        // After MainActivity is up, a further idle(2000) lets the home load its tiles before the
        // wellness answer is let through.
        app.idle(2000);
        wellness.release();
        // Waits up to 100 rounds of idle(100) for the expected text; the caller's assertion
        // reports a miss.
        for (int i = 0; i < 100 && !app.shows(shown); i++) {
            app.idle(100);
        }
    }
}
