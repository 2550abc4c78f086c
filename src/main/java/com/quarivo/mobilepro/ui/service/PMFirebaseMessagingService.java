/*
 * Turns each incoming FCM data message into a posted notification plus a group summary, and
 * handles token refreshes. onMessageReceived picks MainActivity or BootActivity as the tap target
 * from PmapApplication's modified flag. It copies IMS_Id, LocationId and Uid from the payload into
 * the intent and also stores LocationId in SecureSettings. The payload's "Id" serves as both the
 * PendingIntent request code and the notification id, and "title" and "body" supply the text.
 * onNewToken broadcasts a refreshed token locally and stores it. The four fields are reassigned on
 * every message, so they only ever hold the latest message's values.
 */
package com.quarivo.mobilepro.ui.service;

import app.res2.ColorIds;
import app.res2.DrawableResources;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import logging.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quarivo.mobilepro.BootActivity;
import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.SecureSettings;

public class PMFirebaseMessagingService extends FirebaseMessagingService {

    private Intent intent;
    private Integer notificationId;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationChannel notificationChannel;

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.debug("payload for Push notification: %s", remoteMessage.getData().toString());

        // When getModified() is true the tap opens MainActivity; when it is false it opens
        // BootActivity.
        if(PmapApplication.getSharedInstance().getModified()){
            intent = new Intent(this, MainActivity.class);
        }else {
            intent = new Intent(this,BootActivity.class);
        }

        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target is brought forward
        // rather than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", "com.quarivo.pushnotification.data.value");

        // Only keys present in the payload become extras; an absent key leaves no extra at all.
        if (remoteMessage.getData()!= null) {
            if (remoteMessage.getData().get("IMS_Id") !=null) intent.putExtra("IMS_Id", remoteMessage.getData().get("IMS_Id"));
            if (remoteMessage.getData().get("LocationId") !=null){
                intent.putExtra("LocationId", remoteMessage.getData().get("LocationId"));
                // LocationId is also kept under "PushLocationId", so it is available even if this
                // intent is never opened.
                SecureSettings.getInstance().setKeyValue("PushLocationId",remoteMessage.getData().get("LocationId"));
            }
            if (remoteMessage.getData().get("Uid") !=null) intent.putExtra("Uid", remoteMessage.getData().get("Uid"));
        }

        // A missing or non-numeric "Id" (null or "abc") throws NumberFormatException and falls
        // back to 0. For example, "42" gives id 42, and a later message with Id 42, or any message
        // that falls back to 0, replaces the notification posted under that id.
        try {
            notificationId = Integer.parseInt(remoteMessage.getData().get("Id"));
        } catch (NumberFormatException e) {
            Logger.error(e.toString());
            notificationId = 0;
        }

        PendingIntent pendingIntent;
        // On API 31 and above only FLAG_IMMUTABLE is set. Below that, FLAG_ONE_SHOT is added, so
        // the intent can be sent only once.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every message. Creating a channel whose id already exists does
        // not add a duplicate.
        notificationChannel = new NotificationChannel(
                "PROCESS_MAP_NOTIFICATION",
                "PROCESS_MAP_NOTIFICATION",
                3
        );
        notificationChannel.setDescription("PROCESS_MAP_NOTIFICATION_DESCRIPTION");

        if (notificationManager != null){
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap iconLarge = BitmapFactory.decodeResource(getResources(),  DrawableResources.notificationIcon);

        // The body feeds both the expanded BigTextStyle and the collapsed text, so a long body is
        // shown in full when the notification is expanded.
        notificationBuilder = new NotificationCompat.Builder(this,notificationChannel.getId())
                .setLargeIcon(iconLarge)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setGroup("com.quarivo.mobilepro.NOTIFICATION_GROUP")
                .setContentIntent(pendingIntent);


        // The summary shares the group key with each message notification. It is posted under a
        // tag with id 0, so repeated messages refresh a single summary rather than stacking them.
        Notification summaryNotification = new NotificationCompat.Builder(this, "default")
                .setContentTitle("New Notifications from MobilePro")
                .setContentText("New Notifications from MobilePro")
                .setSmallIcon(DrawableResources.notificationIcon)
                .setStyle(new NotificationCompat.InboxStyle()
                        .setBigContentTitle("New Notifications from MobilePro")
                        .setSummaryText("New Notifications from MobilePro"))
                .setGroup("com.quarivo.mobilepro.NOTIFICATION_GROUP")
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build();

        // These setters are applied to the builder before build() is called at notify, so they
        // still reach the posted notification.
        notificationBuilder.setSmallIcon(DrawableResources.notificationIcon);
        notificationBuilder.setColor(getResources().getColor(ColorIds.notificationColor));

        NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A failure in either notify call is only logged. If the first call throws, the summary is
        // not posted.
        try {
            // build and send the notification
            notifier.notify(notificationId, notificationBuilder.build());

            notifier.notify("com.quarivo.mobilepro.NOTIFICATION_GROUP", 0, summaryNotification);
        }catch (Exception exception){
            Logger.error(exception.toString());
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Logger.info("new token obtained for fcm: %s", s);
        // The token goes out as a local broadcast under action "tokenReceiver", reaching only
        // receivers inside this app, and is also persisted under FCM_NEW_KEY.
        Intent intent = new Intent("tokenReceiver");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext());
        intent.putExtra("token", s);
        broadcastManager.sendBroadcast(intent);
        SecureSettings.getInstance().setConfigValue("FCM_NEW_KEY", s);
    }

}
