// A small working stand-in for the app's PHP backend, which can't be had: one local HTTP server (the JVM's proxy) that keeps in-memory tables and answers each <name>.php.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The server: dispatches http://<any host>.example/.../<name>.php on the file name; other paths serve stored files. */
public final class Backend {
    /** Area classes whose static register(Backend) is called at start; missing classes are skipped. */
    private static final String[] AREAS = {"backend.Content", "backend.Members", "backend.Clinic", "backend.Forum",
        "backend.Surveys", "backend.Mail", "backend.Accounts", "backend.Profiles", "backend.Chat", "backend.Media"};
    private static Backend running;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int fileCount;

    /** One endpoint: gets the request's form, returns the response body (JSON text). Throwing gives HTTP 500. */
    public interface Endpoint {
        String handle(Form form) throws Exception;
    }

    private Backend(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1:port once per JVM (a second call returns the running instance). */
    public static synchronized Backend start(int port) {
        if (running != null) return running;
        try {
            Backend b = new Backend(HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0));
            try {
                b.server.createContext("/", b::serve);
                for (String name : AREAS) {
                    Class<?> area;
                    try {
                        area = Class.forName(name, true, Backend.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    Method m = area.getDeclaredMethod("register", Backend.class);
                    m.setAccessible(true);
                    m.invoke(null, b);
                }
                b.reset();
            } catch (ReflectiveOperationException | RuntimeException e) {
                b.server.stop(0);
                throw e;
            }
            b.server.start();
            System.out.println("[backend] listening on 127.0.0.1:" + port + ", " + b.endpoints.size() + " endpoints");
            running = b;
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException("backend: cannot listen on 127.0.0.1:" + port, e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("backend: an area failed to register", e);
        }
    }

    /** The running instance, or null before start(). */
    public static synchronized Backend get() {
        return running;
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        Thread.currentThread().join();
    }

    /** Empties every table, the outbox and the stored files, then reloads the seed. */
    public synchronized void reset() {
        synchronized (tables) {
            for (Table t : tables.values()) t.clear();
        }
        outbox.clear();
        files.clear();
        fileCount = 0;
        try {
            InputStream in = Backend.class.getResourceAsStream("/seed.json");
            if (in == null) in = new FileInputStream("stubs/backend/seed.json");
            JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.optJSONArray(name);
                if (rows == null) continue; // "_about" and other notes
                for (int i = 0; i < rows.length(); i++) table(name).insert(toMap(rows.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("backend: cannot load seed.json", e);
        }
    }

    /** The named in-memory table, created on first use. */
    public Table table(String name) {
        synchronized (tables) {
            Table t = tables.get(name);
            if (t == null) tables.put(name, t = new Table());
            return t;
        }
    }

    public void register(String phpName, Endpoint e) {
        endpoints.put(phpName, e);
    }

    // ---- mail outbox ----
    public static final class Mail {
        public final String to, subject, body;

        public Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override public String toString() {
            return "Mail to " + to + ": " + subject;
        }
    }

    public void mail(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
        System.out.println("[backend] MAIL to " + to + ": " + subject);
    }

    /** A copy of the outbox, oldest first. */
    public List<Mail> outbox() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    // ---- files ----
    /** Keeps the bytes and returns the URL they are served at: http://files.example/uploads/<n>_<name>. */
    public synchronized String storeFile(String name, byte[] data) {
        String safe = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/uploads/" + (++fileCount) + "_" + (safe.isEmpty() ? "file" : safe);
        files.put(path, data == null ? new byte[0] : data.clone());
        return "http://files.example" + path;
    }

    /** Decodes the app's Base64.DEFAULT text (with line breaks). */
    public static byte[] base64(String text) {
        return Base64.getMimeDecoder().decode(text == null ? "" : text);
    }

    // ---- the HTTP side ----
    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(ex.getRequestBody());
            if (!name.endsWith(".php")) {
                byte[] data = files.get(path);
                String type = URLConnection.guessContentTypeFromName(name);
                reply(ex, data == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                    data == null ? new byte[0] : data, path);
                return;
            }
            Endpoint e = endpoints.get(name);
            if (e == null) {
                reply(ex, 404, "text/html; charset=utf-8", ("no such endpoint: " + name).getBytes(StandardCharsets.UTF_8), name);
                return;
            }
            String out;
            try {
                out = e.handle(new Form(uri.getRawQuery(), new String(body, StandardCharsets.UTF_8)));
            } catch (Exception failure) {
                System.out.println("[backend] " + name + " failed: " + failure);
                reply(ex, 500, "text/html; charset=utf-8", String.valueOf(failure).getBytes(StandardCharsets.UTF_8), name);
                return;
            }
            reply(ex, 200, "text/html; charset=utf-8", (out == null ? "" : out).getBytes(StandardCharsets.UTF_8), name);
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] data, String what) throws IOException {
        System.out.println("[backend] " + ex.getRequestMethod() + " " + what + " -> " + code + " (" + data.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** The request's URL-encoded fields (query string, then the POST body, which wins), UTF-8 decoded. */
    public static final class Form {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Form(String... encoded) {
            for (String part : encoded) {
                if (part == null || part.isEmpty()) continue;
                for (String pair : part.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    values.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** The field's value, "" when absent. */
        public String get(String key) {
            String v = values.get(key);
            return v == null ? "" : v;
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean has(String key) {
            return values.containsKey(key);
        }

        public Map<String, String> asMap() {
            return Collections.unmodifiableMap(values);
        }

        @Override public String toString() {
            return values.toString();
        }
    }

    /** An in-memory table. Rows are the stored (live) maps: put() on one changes the table. */
    public static final class Table {
        private final List<Map<String, Object>> rows = new ArrayList<>();
        private int nextId = 1;

        /** Stores a copy of the row with an int "id" first (auto-increment unless given; a given id replaces that row). */
        public synchronized Map<String, Object> insert(Map<String, Object> row) {
            Object given = row.get("id");
            int id = given == null || String.valueOf(given).trim().isEmpty() ? nextId : Integer.parseInt(String.valueOf(given).trim());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", id);
            for (Map.Entry<String, Object> e : row.entrySet()) if (!"id".equals(e.getKey())) r.put(e.getKey(), e.getValue());
            nextId = Math.max(nextId, id + 1);
            for (int i = 0; i < rows.size(); i++) {
                if (num(rows.get(i).get("id")) == id) {
                    rows.set(i, r);
                    return r;
                }
            }
            rows.add(r);
            return r;
        }

        /** All rows in insertion order (a new list). */
        public synchronized List<Map<String, Object>> rows() {
            return new ArrayList<>(rows);
        }

        public synchronized Map<String, Object> byId(int id) {
            for (Map<String, Object> r : rows) if (num(r.get("id")) == id) return r;
            return null;
        }

        /** Rows whose key equals value (compared as String.valueOf of both). */
        public synchronized List<Map<String, Object>> where(String key, Object value) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : rows) if (String.valueOf(r.get(key)).equals(String.valueOf(value))) out.add(r);
            return out;
        }

        public synchronized boolean delete(int id) {
            for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext(); ) {
                if (num(it.next().get("id")) == id) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }

        public synchronized int size() {
            return rows.size();
        }

        synchronized void clear() {
            rows.clear();
            nextId = 1;
        }
    }

    // ---- helpers for the areas ----
    /** {"server_response":[{...only those keys...}]} (all keys when none given); a missing or null value becomes "". */
    public static String list(Collection<? extends Map<String, Object>> rows, String... keys) {
        JSONArray arr = new JSONArray();
        for (Map<String, Object> r : rows) arr.put(json(r, keys));
        return wrap("server_response", arr);
    }

    /** {"success":v} */
    public static String success(int v) {
        return wrap("success", v);
    }

    /** {key: value} as JSON text. */
    public static String wrap(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One row as a JSONObject with only those keys (all when none given); missing or null values become "". */
    public static JSONObject json(Map<String, Object> row, String... keys) {
        JSONObject o = new JSONObject();
        try {
            for (String k : keys.length == 0 ? row.keySet().toArray(new String[0]) : keys) {
                Object v = row.get(k);
                o.put(k, v == null ? "" : v);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** A LinkedHashMap from key, value pairs. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) r.put(String.valueOf(kv[i]), kv[i + 1]);
        return r;
    }

    /** The value as an int (numbers and numeric text), 0 otherwise. */
    public static int num(Object v) {
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value as text, "" for null. */
    public static String str(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    /** Case-insensitive substring test; an empty needle matches everything. */
    public static boolean contains(Object hay, String needle) {
        String n = needle == null ? "" : needle.trim().toLowerCase(Locale.ROOT);
        return n.isEmpty() || str(hay).toLowerCase(Locale.ROOT).contains(n);
    }

    /** The rows from form "offset" (default 0), at most form "limit" (default: all). */
    public static <T> List<T> page(List<T> rows, Form f) {
        int from = Math.min(Math.max(f.getInt("offset", 0), 0), rows.size());
        int limit = f.getInt("limit", Integer.MAX_VALUE);
        int to = limit < 0 ? rows.size() : (int) Math.min((long) from + limit, rows.size());
        return new ArrayList<>(rows.subList(from, to));
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Map<String, Object> toMap(JSONObject o) throws JSONException {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = o.get(k);
            m.put(k, v == JSONObject.NULL ? "" : v instanceof JSONObject || v instanceof JSONArray ? v.toString() : v);
        }
        return m;
    }
}
