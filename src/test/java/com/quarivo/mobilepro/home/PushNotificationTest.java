/*
 * Checks push handling on the messaging service. A new token passed to onNewToken must show up in
 * StandIn.log(). A data message for incident 301 must post a notification with the message's
 * title. Delivering that notification's content intent must open the incident's detail screen.
 */
package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;
import com.quarivo.mobilepro.ui.service.PMFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** P1: an incident's push message shows a notification that opens the incident; P2: a new device token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @Test
    public void notificationOpensTheIncident() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // setupService creates the service and runs its onCreate, so the handlers below run on a
        // started service.
        PMFirebaseMessagingService service = Robolectric.setupService(PMFirebaseMessagingService.class);
        service.onNewToken("device-token-p2");
        app.idle(2000);
        // The token is looked for anywhere in the logged text, after 2 s of idle time for it to be
        // sent.
        assertTrue(StandIn.log().toString().contains("device-token-p2"));

        Bundle data = new Bundle();
        data.putString("Id", "7");
        data.putString("IMS_Id", "301");
        data.putString("LocationId", "10");
        data.putString("Uid", "b0000000-0000-4000-8000-000000000301");
        data.putString("title", "Incident updated");
        data.putString("body", "INC-301 has a new comment");
        // The notification is posted from these data fields alone; the test looks it up under 7,
        // the value given for "Id".
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null when nothing was posted under id 7, and reading extras
        // below then throws.
        Notification shown = Shadows.shadowOf(manager).getNotification(7);
        assertEquals("Incident updated", shown.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent unwraps the PendingIntent, so the app receives the same intent a tap on
        // the notification would send.
        app.deliver(Shadows.shadowOf(shown.contentIntent).getSavedIntent()).idle(3000);
        app.until("INC-301", 20);
        assertTrue(app.screen(), app.shows("Incident detail"));
    }
}
