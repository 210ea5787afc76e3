/*
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 that answers every path the app
 * calls (the path of the URL counts, not its made-up host), working on state loaded from data.json.
 * Requests may be JSON, multipart/form-data, form-encoded or a query string.
 *
 * Sign-in credentials in data.json (country code +964):
 *   7701234567 / secret1  provider p1: documents uploaded, approved, current vehicle, trips, wallet
 *   7707654321 / secret2  provider p2: documents missing, not approved, no vehicle
 *   social id social-103  provider p3 (Facebook or Google sign-in): documents missing
 * A session error answers {"success":false,"error_code":"451"}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile Backend backend;

    private StubServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        backend = new Backend(loadData(), url());
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad data.json", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Goes back to the starting data of data.json. */
    public void reset() {
        try {
            backend = new Backend(loadData(), url());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad data.json", e);
        }
    }

    /** Changes one value of the settings getsettingdetail answers. */
    public void changeSetting(String key, Object value) {
        backend.changeSetting(key, value);
    }

    /** The next payment page loaded answers paid and adds its amount to the wallet. */
    public void markNextPaymentPaid() {
        backend.markNextPaymentPaid();
    }

    /** The OTP the last verification request made, or null. */
    public String lastOtp() {
        return backend.lastOtp();
    }

    /** The password the last forgot-password request gave its driver, or null. */
    public String lastPassword() {
        return backend.lastPassword();
    }

    public String currentVehicleId(String providerId) {
        return backend.providerValue(providerId, "current_vehicle_id");
    }

    public String deviceToken(String providerId) {
        return backend.providerValue(providerId, "device_token");
    }

    // data.json from the class path, else from the source tree (run from the project directory)
    private static String loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("data.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Backend.Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject params = new JSONObject();
            Map<String, Backend.Upload> uploads = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(exchange.getRequestHeaders().getFirst("Content-Type")),
                        params, uploads);
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (body.length > 0) {
                JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            }
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            reply = backend.handle(path, params, uploads);
        } catch (JSONException e) {
            reply = new Backend.Reply(400, "text/plain",
                    ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static void parseForm(String text, JSONObject params) throws JSONException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher matcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return matcher.find() ? matcher.group(1) : "";
    }

    // a part with a filename is a file, any other part a text field
    private static void parseMultipart(byte[] body, String boundary, JSONObject params,
            Map<String, Backend.Upload> uploads) throws JSONException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int position = text.indexOf(delimiter);
        while (position >= 0 && !text.startsWith("--", position + delimiter.length())) {
            int headerStart = text.indexOf("\r\n", position) + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerStart < 2 || headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    uploads.put(name, new Backend.Upload(fileName, content));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            position = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        Matcher matcher = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }
}
