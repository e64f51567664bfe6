/*
 * Stand-in for the app's server, which can't be had here: a small working replacement that
 * answers every call the app makes (see the README) from the state it holds: the users it
 * created, the keys it issued, and the data files in stubs/server/data. It runs in-process on
 * 127.0.0.1, on a free port; start() points ApiConstants' URLs at it. Media and avatar URLs it
 * hands out are scheme-less (host:port/media/...), as the app prefixes http://, and it serves them.
 */
package solrifen.e_campus.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;

public class StandInServer {

    /** A request as the routes see it: path relative to api/vN/, query, headers and multipart parts. */
    public static class Request {
        public String method;
        public int version;
        public String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> parts = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public String key;
        public String id;

        public String part(String name) {
            final String value = parts.get(name);
            return value == null ? "" : value.trim();
        }

        public int param(String name) {
            return Integer.parseInt(params.get(name));
        }
    }

    /** A route answers with a JSONObject, an HTML String, or the bytes of a media file. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final int version;
        final String[] pattern;
        final Handler handler;

        Route(String method, int version, String pattern, Handler handler) {
            this.method = method;
            this.version = version;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }

        boolean matches(Request request) {
            final String[] segments = request.path.split("/");
            if (!method.equals(request.method) || version != request.version || segments.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    request.params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
                } else if (!pattern[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private static final int LATENCY_MILLIS = 60;
    private static StandInServer sRunning;

    private final HttpServer mHttpServer;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    public final String mHost;
    public final Accounts mAccounts;
    public final Classes mClasses;
    public final Lessons mLessons;

    private StandInServer() throws Exception {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mHost = "127.0.0.1:" + mHttpServer.getAddress().getPort();
        mHttpServer.createContext("/", this::serve);
        mHttpServer.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            final Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        final File media = new File(dataDir(), "media");
        final File[] files = media.listFiles();
        if (files != null) {
            for (File file : files) {
                mMedia.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        mAccounts = new Accounts(this);
        mLessons = new Lessons(this);
        mClasses = new Classes(this);
        mHttpServer.start();
    }

    /** Starts the server once for this class loader, and points the app's URLs at it. */
    public static synchronized StandInServer start() {
        try {
            if (sRunning == null) {
                sRunning = new StandInServer();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ApiConstants.MAIN_URL = "http://" + sRunning.mHost + "/api/v1/";
        ApiConstants.MAIN_URL_V2 = "http://" + sRunning.mHost + "/api/v2/";
        return sRunning;
    }

    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    static JSONObject readData(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(dataDir(), name).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data " + name, e);
        }
    }

    public void route(String method, int version, String pattern, Handler handler) {
        mRoutes.add(new Route(method, version, pattern, handler));
    }

    /** Keeps bytes under /media/name and returns their scheme-less URL. */
    public synchronized String putMedia(String name, byte[] bytes) {
        mMedia.put(name, bytes);
        return mediaUrl(name);
    }

    public String mediaUrl(String name) {
        return mHost + "/media/" + name;
    }

    static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("error", false).put("message", message);
    }

    static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("error", true).put("error_code", code).put("message", message);
    }

    /** The answer to a key the server doesn't know: the app logs out on it. */
    static JSONObject unknownKey() throws Exception {
        return fail(ApiConstants.APIKEY_ERROR, "Invalid api key");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // A network's latency: replies come after the app's next frames, as on a device.
            Thread.sleep(LATENCY_MILLIS);
        } catch (InterruptedException ignored) {
        }
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            final String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/media/")) {
                synchronized (this) {
                    body = mMedia.get(path.substring("/media/".length()));
                }
                type = "application/octet-stream";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                final Object answer = dispatch(parse(exchange, path));
                if (answer == null) {
                    status = 404;
                    body = fail(404, "No such call").toString().getBytes(StandardCharsets.UTF_8);
                } else if (answer instanceof String) {
                    type = "text/html; charset=utf-8";
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = answer.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"error\":true,\"error_code\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object dispatch(Request request) throws Exception {
        for (Route route : mRoutes) {
            request.params.clear();
            if (route.matches(request)) {
                return route.handler.handle(request);
            }
        }
        return null;
    }

    private static Request parse(HttpExchange exchange, String path) throws IOException {
        final Request request = new Request();
        request.method = exchange.getRequestMethod();
        final String[] prefix = {"/api/v1/", "/api/v2/"};
        for (int i = 0; i < prefix.length; i++) {
            if (path.startsWith(prefix[i])) {
                request.version = i + 1;
                path = path.substring(prefix[i].length());
            }
        }
        request.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        final String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                final int equals = pair.indexOf('=');
                if (equals > 0) {
                    request.query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        request.key = exchange.getRequestHeaders().getFirst("X-ECAMPUS-KEY");
        request.id = exchange.getRequestHeaders().getFirst("X-ECAMPUS-ID");
        final String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        final byte[] body = readAll(exchange.getRequestBody());
        if (contentType != null && contentType.contains("boundary=")) {
            // The boundary parameter may be followed by others (the app's library adds a charset).
            parseMultipart(request, body, contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        }
        return request;
    }

    /** Splits a multipart/form-data body into text parts and file parts. */
    private static void parseMultipart(Request request, byte[] body, String boundary) {
        final String text = new String(body, StandardCharsets.ISO_8859_1);
        final String delimiter = "--" + boundary;
        for (String section : text.split(java.util.regex.Pattern.quote(delimiter))) {
            final int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            final String headers = section.substring(0, headerEnd);
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            final String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            final byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                request.files.put(name, bytes);
            } else {
                request.parts.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        final java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static JSONArray array(List<JSONObject> items) {
        final JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
