/*
 * Turns incoming push data into notifications and broadcasts. onMessageReceived reads the message
 * value from the data payload, and handleMessageType switches on it: listed codes show a
 * notification with the text of string resource push_message_<code> and send an intent, while any
 * other value is shown word for word. Trip, destination and payment events use
 * LocalBroadcastManager, approval and the new-trip event use system broadcasts, and one code also
 * logs the provider out. Tapping a notification opens MainDrawerActivity.
 */
package com.jalnoria.eber.driver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.yella.driver.R;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * Set at the start of each onMessageReceived, before sendLocalBroadcast needs it.
     */
    private LocalBroadcastManager broadcastManager;

    private void showNotification(String message) {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainDrawerActivity instead of stacking
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent and updates its
        // intent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this).setPriority(Notification.PRIORITY_MAX)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message)
                                .setBigContentTitle(getResources().getString(R.string.app_name)))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(message).setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Default sound and lights are added only when the push sound preference is on.
        if (PreferenceHelper.getInstance(this).isPushNotificationSoundEnabled()) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        // The id is fixed, so each new notification replaces the one still showing.
        notificationManager.notify(2016, notificationBuilder.build());
    }

    private int getNotificationIcon() {
        // From API 21 the dedicated status-bar icon is used; older versions use the launcher icon.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_eber : R.mipmap.ic_launcher;
    }

    private void handleMessageType(String messageNumber) {
        switch (messageNumber) {
            case "201":
                showNotification(getMessageText(messageNumber));
                // Sent system-wide with the launcher category; its action matches the one
                // NewTripReceiver checks.
                sendBroadcast(new Intent("eber.provider.PROVIDER_HAVE_NEW_TRIP").addCategory(Intent.CATEGORY_LAUNCHER));
                break;
            case "205":
                showNotification(getMessageText(messageNumber));
                sendLocalBroadcast("eber.provider.USER_CANCEL_TRIP");
                break;
            case "210":
                showNotification(getMessageText(messageNumber));
                sendLocalBroadcast("eber.provider.USER_DESTINATION_UPDATE");
                break;
            case "207":
                showNotification(getMessageText(messageNumber));
                sendGlobalBroadcast("eber.provider.PROVIDER_APPROVED");
                break;
            case "208":
                showNotification(getMessageText(messageNumber));
                sendGlobalBroadcast("eber.provider.PROVIDER_DECLINE");
                break;
            case "230":
                showNotification(getMessageText(messageNumber));
                // Code 230 shows its notification first, then clears the session and returns to
                // MainActivity.
                logout();
                break;
            case "241":
                // Code 241 only broadcasts and shows no notification.
                sendLocalBroadcast("eber.provider.PROVIDER_TRIP_END");
                break;
            case "211":
                showNotification(getMessageText(messageNumber));
                sendLocalBroadcast("eber.provider.PAYMENT_CASH");
                break;
            case "212":
                showNotification(getMessageText(messageNumber));
                sendLocalBroadcast("eber.provider.PAYMENT_CARD");
                break;
            default:
                // Any value not listed, e.g. free text from the server, becomes the notification
                // text as it is.
                showNotification(messageNumber);
        }
    }

    private String getMessageText(String messageNumber) {
        // Builds a name such as push_message_205 and resolves it at runtime. getIdentifier returns
        // 0 for an unknown name and getString(0) then throws, so this is called only for the
        // listed codes.
        String resourceName = "push_message_" + messageNumber;
        int identifier = getResources().getIdentifier(resourceName,
                "string", getPackageName());
        return getResources().getString(identifier);
    }

    private void sendLocalBroadcast(String action) {
        broadcastManager.sendBroadcast(new Intent(action));
    }

    private void sendGlobalBroadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    public void logout() {
        PreferenceHelper.getInstance(this).putSessionToken(null);
        Intent intent = new Intent(this,
                MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK with it
        // removes the existing back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (remoteMessage != null) {
            AppLogger.log("FcmMessagingService", "From:" + remoteMessage.getFrom());
            AppLogger.log("FcmMessagingService", "Data:" + remoteMessage.getData());
            String message = remoteMessage.getData().get("message");
            // The value under the key message is the code that is switched on; null or empty
            // values are ignored.
            if (message != null && !message.isEmpty()) {
                handleMessageType(message);
                AppLogger.log("onMessageReceived", message);
            }
        }
    }
}
