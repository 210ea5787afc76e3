/*
 * Feeds push messages to the messaging service and checks what each one leaves behind. That can be
 * the one notification with id 2016, local broadcasts caught by a receiver registered in setUp,
 * the application's global broadcasts, started activities or stored preferences. push builds a
 * fresh service for each message and passes the text under the data key "message". The last test
 * covers the token refresh service, which stores the token and sends it to the server only once a
 * session exists.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.StubServer;

/** Push messages, the new-trip receiver and the push token. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    private Application app;
    private StubServer server;
    private PreferenceHelper preferences;
    /**
     * Actions of the local broadcasts in the order received; the receiver registered in setUp
     * appends to it.
     */
    private final List<String> localActions = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestBackend.start(app);
        preferences = PreferenceHelper.getInstance(app);
        AdminApprovedReceiver.listener = null; // no screen of an earlier test
        IntentFilter filter = new IntentFilter();
        // Only these five actions, each prefixed with eber.provider., are recorded here.
        for (String action : new String[]{"USER_CANCEL_TRIP", "USER_DESTINATION_UPDATE",
                "PROVIDER_TRIP_END", "PAYMENT_CASH", "PAYMENT_CARD"}) {
            filter.addAction("eber.provider." + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localActions.add(intent.getAction());
            }
        }, filter);
    }

    private void push(String message) {
        Robolectric.buildService(FcmMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender",
                        Collections.singletonMap("message", message)));
        TestBackend.waitFor(() -> true);
    }

    // each push replaces the one notification
    private String notified() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(2016);
        // Null when no notification has been posted, as after code 241.
        return notification == null ? null
                : shadowOf(notification).getContentText().toString();
    }

    private String lastGlobalAction() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last of all intents the application has broadcast; it throws if there are none.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void eachCodeGivesItsNotificationAndBroadcast() {
        // Code 241 posts no notification but sends the trip-end local broadcast, which is why
        // PROVIDER_TRIP_END heads the expected list.
        push("241");
        assertNull(notified());
        String[][] local = {{"205", "USER_CANCEL_TRIP"}, {"210", "USER_DESTINATION_UPDATE"},
                {"211", "PAYMENT_CASH"}, {"212", "PAYMENT_CARD"}};
        for (String[] pair : local) {
            push(pair[0]);
            // Each code's text comes from the string resource named push_message_ plus the code,
            // looked up by name.
            assertEquals(app.getString(app.getResources().getIdentifier(
                    "push_message_" + pair[0], "string", app.getPackageName())), notified());
        }
        assertEquals(List.of("eber.provider.PROVIDER_TRIP_END", "eber.provider.USER_CANCEL_TRIP",
                "eber.provider.USER_DESTINATION_UPDATE", "eber.provider.PAYMENT_CASH",
                "eber.provider.PAYMENT_CARD"), localActions);

        // Codes 207 and 208 are sent as global broadcasts, not local ones.
        push("207");
        assertEquals("Your account has been approved by the admin.", notified());
        assertEquals("eber.provider.PROVIDER_APPROVED", lastGlobalAction());
        // With push sound turned off, the next notification's defaults must not include
        // DEFAULT_SOUND.
        preferences.setPushNotificationSoundEnabled(false);
        push("208");
        assertEquals("eber.provider.PROVIDER_DECLINE", lastGlobalAction());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(2016).defaults
                & Notification.DEFAULT_SOUND);
        // Text that is not a known code becomes the notification text as it stands.
        push("Your fare was adjusted");
        assertEquals("Your fare was adjusted", notified());
    }

    @Test
    public void logoutPushClearsSessionAndOpensWelcome() {
        // A token is set first, so that the push clearing it can be seen.
        preferences.putSessionToken("token");
        push("230");
        assertEquals("You have been logged out. Please sign in again.", notified());
        assertNull(preferences.getSessionToken());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the welcome screen replace the whole task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void newTripOpensDrawerUnlessShownAndRecordsForeground() {
        // With the main screen marked open, a new trip only notifies and broadcasts, and no
        // activity is started.
        preferences.putMainScreenOpen(true);
        push("201");
        assertEquals("You have a new trip request.", notified());
        assertEquals("eber.provider.PROVIDER_HAVE_NEW_TRIP", lastGlobalAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        preferences.putMainScreenOpen(false);
        // Two rounds with the main screen marked closed: first with the process list left as it
        // is, then emptied so that the app counts as in the background. Both rounds must start the
        // drawer.
        for (boolean foreground : new boolean[]{true, false}) {
            if (!foreground) {
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                        .setProcesses(Collections.emptyList());
            }
            push("201");
            assertEquals(MainDrawerActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            // The default passed is the opposite of the expected value, so a missing key fails the
            // check.
            assertEquals(!foreground, app.getSharedPreferences("driver_preferences",
                    Context.MODE_PRIVATE).getBoolean("launched_from_background", foreground));
        }
    }

    @Test
    public void tokenRefreshStoresTokenAndSendsItWithSession() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(FcmInstanceIdService.class).create().get().onTokenRefresh();
        assertEquals(token, preferences.getDeviceToken());
        // With no session, the token must not reach the server for p1 within 500 ms; waitFor
        // returns false when it times out.
        assertFalse(TestBackend.waitFor(() -> token.equals(server.deviceToken("p1")), 500));

        // Once signed in, a second refresh must send the stored token.
        TestBackend.signIn(RuntimeEnvironment.getApplication());
        Robolectric.buildService(FcmInstanceIdService.class).create().get().onTokenRefresh();
        // the reply's toast too, so that it doesn't come in during the next test
        TestBackend.waitFor(() -> token.equals(server.deviceToken("p1"))
                && ShadowToast.shownToastCount() > 0);
    }
}
