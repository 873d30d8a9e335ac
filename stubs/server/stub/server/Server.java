package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on loopback that answers
 * the mod/act calls the app's API classes send, from an in-memory store that starts with a small
 * seed and keeps what earlier calls stored. Uploads are kept as files and served back under
 * /data/upload/. Each area of the API registers its answers (see the Area classes).
 */
public class Server {

    /** One area of the API: registers its answers and its seed. */
    public interface Area {
        void register(Server server);
    }

    /** Computes the answer to one call: a JSONObject, a JSONArray or a String. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A call that needs a user was made without valid tokens. */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    /** An uploaded file, kept under the upload folder. */
    public static class Upload {
        public String field, name, savePath, saveName, url;
        public File file;
    }

    public class Request {
        public final String mod, act;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Upload> files = new ArrayList<>();

        Request(String mod, String act) {
            this.mod = mod;
            this.act = act;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The user whose oauth_token and oauth_token_secret came with the call, or null. */
        public JSONObject user() {
            JSONObject user = tokens.get(param("oauth_token", ""));
            return user != null && user.optString("oauth_token_secret").equals(param("oauth_token_secret")) ? user : null;
        }

        /** The calling user; Refused when the tokens are missing or wrong. */
        public JSONObject requireUser() throws Refused {
            JSONObject user = user();
            if (user == null) throw new Refused("请先登录");
            return user;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final File uploads;
    private int uploadCount;
    /** Every user by uid; their tokens index them in tokens. */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    /** The areas this server made, by class: each keeps its own state. */
    private final Map<Class<?>, Area> areas = new HashMap<>();

    public Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        uploads = Files.createTempDirectory("uploads").toFile();
        http.createContext("/", this::serve);
        for (Area area : new Area[]{new Places(), new Accounts(), new AppConfig(), new People(), new Chat(), new Interactions(), new Weiba(), new Feeds(), new Discover(), new Events(), new Profiles()}) {
            areas.put(area.getClass(), area);
            area.register(this);
        }
    }

    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        log("server replacement listening at " + server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void on(String mod, String act, Handler handler) {
        handlers.put(mod + "/" + act, handler);
    }

    /** The next id of a sequence (1, 2, 3...), per name. */
    public synchronized int nextId(String sequence) {
        int id = sequences.containsKey(sequence) ? sequences.get(sequence) + 1 : 1;
        sequences.put(sequence, id);
        return id;
    }

    /** This server's area of the given class. */
    public <T extends Area> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    public JSONObject user(int uid) {
        return users.get(uid);
    }

    /** The usual reply: {"status": 1, "msg": msg, "data": data}. */
    public static JSONObject ok(String msg, Object data) throws Exception {
        return new JSONObject().put("status", 1).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    public static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int code = HttpURLConnection.HTTP_OK;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/data/upload/")) {
                File file = new File(uploads, path.substring("/data/upload/".length()));
                if (file.getCanonicalPath().startsWith(uploads.getCanonicalPath()) && file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                    type = "application/octet-stream";
                } else {
                    reply = new byte[0];
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                }
            } else {
                Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
                Request request = new Request(query.get("mod"), query.get("act"));
                request.params.putAll(query);
                readBody(exchange, request);
                Handler handler = handlers.get(request.mod + "/" + request.act);
                Object answer;
                if (handler == null) {
                    code = HttpURLConnection.HTTP_NOT_FOUND;
                    answer = fail("no such call: " + request.mod + "/" + request.act);
                } else {
                    try {
                        answer = handler.handle(request);
                    } catch (Refused e) {
                        answer = fail(e.getMessage()).put("code", 401);
                    }
                }
                reply = String.valueOf(answer).getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = String.valueOf(e).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) return;
        if (type.startsWith("multipart/form-data")) {
            readMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), request);
        } else {
            request.params.putAll(decode(new String(body, "UTF-8")));
        }
    }

    private void readMultipart(byte[] body, String boundary, Request request) throws IOException {
        String text = new String(body, "ISO-8859-1");
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                request.params.put(name, new String(body, headersEnd + 4, next - headersEnd - 4, "UTF-8"));
            } else {
                Upload upload = new Upload();
                upload.field = name;
                upload.name = fileName;
                synchronized (this) {
                    upload.savePath = (++uploadCount) + "/";
                }
                upload.saveName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                upload.file = new File(uploads, upload.savePath + upload.saveName);
                upload.file.getParentFile().mkdirs();
                Files.write(upload.file.toPath(), java.util.Arrays.copyOfRange(body, headersEnd + 4, next));
                upload.url = url() + "/data/upload/" + upload.savePath + upload.saveName;
                request.files.add(upload);
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) out.write(chunk, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> decode(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** A JSON array of the given objects. */
    public static JSONArray array(Iterable<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) array.put(item);
        return array;
    }
}
