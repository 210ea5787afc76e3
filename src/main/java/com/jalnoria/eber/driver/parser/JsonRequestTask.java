/*
 * Sends one request to the server on a background thread and passes the reply text back on the
 * main thread. The constructor rewrites the address with toServerUrl, settles the method and
 * starts the task. doInBackground writes the JSON body unless the method is GET and reads the
 * reply through readReply, which FormPostTask also uses. Any IOException turns into a null reply,
 * which onPostExecute hands to ResponseParser.handleSessionError before the listener.
 */
package com.jalnoria.eber.driver.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;
import com.jalnoria.eber.driver.utils.PreferenceHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a JSON request as soon as it is made; the reply reaches the listener on the main thread
 * with the request code, unless ResponseParser.handleSessionError stops it (no reply, or a session
 * the server has ended).
 */
public class JsonRequestTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final JSONObject body;
    private final int serviceCode;
    private final ResponseListener listener;
    private final String method;

    public JsonRequestTask(Context context, String url, JSONObject body, int serviceCode,
                           ResponseListener listener, String method) {
        this.url = toServerUrl(context, url);
        this.body = body;
        this.serviceCode = serviceCode;
        this.listener = listener;
        // A null or empty method falls back to POST.
        this.method = TextUtils.isEmpty(method) ? "POST" : method;
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * With a server set in the preferences, the request goes there with the URL's path and query.
     */
    public static String toServerUrl(Context context, String url) {
        // With no server saved, the URL is used unchanged. Otherwise its scheme, host and port are
        // dropped: a raw path /trips with query page=2 becomes the saved server text followed by
        // /trips?page=2. URI.create throws IllegalArgumentException for a malformed URL, but only
        // when a server is saved.
        String server = PreferenceHelper.getInstance(context).getServerUrl();
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // GET sends no body. Any other method sends JSON, and a null body goes as {}.
            if (!"GET".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(String.valueOf(body == null ? new JSONObject() : body)
                            .getBytes(StandardCharsets.UTF_8));
                }
            }
            return readReply(connection);
        } catch (IOException e) {
            AppLogger.logException("JsonRequestTask", e);
            return null;
        }
    }

    static String readReply(HttpURLConnection connection) throws IOException {
        // A status of 400 or above reads the error stream, so the server's error text still
        // reaches the listener. That stream can be null, and the loop's null check then gives an
        // empty reply.
        InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            reply.write(buffer, 0, n);
        }
        connection.disconnect();
        return reply.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(String response) {
        AppLogger.logDebug("JsonRequestTask", url + " " + response);
        // no reply, or a session the server has ended (the parser then restarts the app)
        if (!ResponseParser.getInstance().handleSessionError(response)) {
            AppUtils.hideProgressDialog();
            return;
        }
        if (listener != null) {
            listener.onResponse(response, serviceCode);
        }
    }
}
