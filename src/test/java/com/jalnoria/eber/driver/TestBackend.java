package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.jalnoria.eber.driver.parser.ResponseParser;
import com.jalnoria.eber.driver.utils.PreferenceHelper;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubServer;

/**
 * Test helper: one stub server for the whole run, the app's server setting pointed at it, and
 * waiting for replies that come back through the main looper.
 */
public final class TestBackend {

    /** A one-pixel PNG, for pictures that must decode. */
    public static final byte[] PICTURE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAAB"
            + "CAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static StubServer server;

    private TestBackend() {
    }

    /** Starts (once) the stub server with its starting data reloaded, and points the app at it. */
    public static StubServer start(Context context) {
        if (server == null) {
            server = StubServer.start();
        }
        server.reset();
        // the receivers' listeners are static: a screen of an earlier test must not get events
        ConnectivityReceiver.listener = null;
        AdminApprovedReceiver.listener = null;
        PreferenceHelper.getInstance(context).putServerUrl(server.url());
        // the support library's singletons keep an earlier test's files folder and screens
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /**
     * Signs in the first driver of data.json and stores the session as the sign-in screen does,
     * through ResponseParser.parseProfile.
     */
    public static void signIn(Context context) {
        signIn(context, "7701234567", "secret1");
    }

    /** Signs in the driver of that phone the same way. */
    public static void signIn(Context context, String phone, String password) {
        String reply = post("providerslogin", "{\"phone\":\"" + phone + "\",\"country_phone_code\":"
                + "\"+964\",\"password\":\"" + password + "\",\"login_by\":\"manual\"}");
        ResponseParser parser = ResponseParser.getInstance();
        parser.init(context);
        if (!parser.parseProfile(reply, 3)) {
            throw new AssertionError(reply);
        }
    }

    /** Posts a JSON body to a path of the stub server and answers its reply. */
    public static String post(String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path)
                    .openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether Glide has put a loaded picture (faded in or not) in place of the placeholder. */
    public static boolean showsLoadedPicture(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GlideDrawable;
    }

    /** Points the app at a path of the stub server where every request gets a plain-text 404. */
    public static void serveErrorPages(Context context) {
        PreferenceHelper.getInstance(context).putServerUrl(server.url() + "/missing");
    }

    /** Whether a progress dialog is still up. */
    public static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** Runs the main looper until the condition holds or the time is up; tells which. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
