/*
 * Sends a map of text fields to the server as one multipart POST body on a background thread and
 * hands the reply back. The constructor resolves the address through JsonRequestTask.toServerUrl
 * and starts the task. doInBackground writes each entry as a part and reads the reply with
 * JsonRequestTask.readReply. onPostExecute then lets ResponseParser.handleSessionError decide
 * whether the listener is called.
 */
package com.jalnoria.eber.driver.parser;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnoria.eber.driver.interfaces.ResponseListener;
import com.jalnoria.eber.driver.utils.AppLogger;
import com.jalnoria.eber.driver.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Posts fields as multipart/form-data as soon as it is made; the value of pictureData is a file
 * path and goes as a file part. The reply reaches the listener on the main thread.
 */
public class FormPostTask extends AsyncTask<Void, Void, String> {

    /**
     * Marks the start of each part and, with a trailing --, the end of the body; the same text
     * goes in the Content-Type header so the server can split the parts.
     */
    private static final String BOUNDARY = "----DriverFormBoundary";
    private final String url;
    private final Map<String, String> fields;
    private final int serviceCode;
    private final ResponseListener listener;

    public FormPostTask(Context context, String url, Map<String, String> fields, int serviceCode,
                        ResponseListener listener, String method) {
        this.url = JsonRequestTask.toServerUrl(context, url);
        this.fields = fields;
        this.serviceCode = serviceCode;
        this.listener = listener;
        // The shared pool is used instead of the serial default, so this upload doesn't wait
        // behind other tasks. This line comes last so every field is set before work starts.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            try (OutputStream out = connection.getOutputStream()) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    String value = field.getValue() == null ? "" : field.getValue();
                    File file = new File(value);
                    // A pictureData value that is empty or names no existing file goes as an
                    // ordinary text part holding the path itself.
                    boolean isFile = field.getKey().equals("pictureData")
                            && !TextUtils.isEmpty(value) && file.isFile();
                    // For a text field named email, the head is two dashes, the boundary, CRLF,
                    // the Content-Disposition line with name set to email, then a blank line. A
                    // file part also adds a filename and an octet-stream type.
                    String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + field.getKey() + "\""
                            + (isFile ? "; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream" : "") + "\r\n\r\n";
                    out.write(head.getBytes(StandardCharsets.UTF_8));
                    // The whole file is read into memory at once before it is written.
                    out.write(isFile ? Files.readAllBytes(file.toPath())
                            : value.getBytes(StandardCharsets.UTF_8));
                    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            return JsonRequestTask.readReply(connection);
        } catch (IOException e) {
            AppLogger.logException("FormPostTask", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String response) {
        AppLogger.logDebug("FormPostTask", url + " " + response);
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
