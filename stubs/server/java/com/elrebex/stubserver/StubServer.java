package com.elrebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had: a small working replacement that serves every
 * endpoint of com.elrebex.base.api.ApiService on 127.0.0.1 (accounts, templates and materials from
 * its data folder, the user's works, orders, feedback and the AI tools). State is kept in memory,
 * uploaded and computed files in a temp dir, served back under /files/. Payment is a billing
 * stand-in that answers unpaid, so no account ever turns VIP.
 * <p>
 * {@link #start()} starts it once per process and returns its base URL ("http://127.0.0.1:port/api/"),
 * which goes into the app's PREF_BASE_URL setting; main() runs it alone.
 */
public class StubServer {
    static final Gson GSON = new Gson();
    /** The apps that share this server; a request from any other package is refused as pirated. */
    static final List<String> PACKAGES = Arrays.asList("com.elrebex.design", "com.dalnevel.poster", "com.rentarex.poster");

    private static StubServer sInstance;

    final String root;
    final File filesDir;
    final Map<String, Route> routes = new HashMap<>();
    final Accounts accounts;
    final Content content;
    final Works works;
    final Ai ai;
    final App app;

    interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Ends a request with ret and msg; http is the HTTP status it goes out with. */
    static class Failure extends RuntimeException {
        final int http;
        final int ret;

        Failure(int http, int ret, String msg) {
            super(msg);
            this.http = http;
            this.ret = ret;
        }
    }

    /** A failed result inside a 200 answer. */
    static Failure fail(int ret, String msg) {
        return new Failure(200, ret, msg);
    }

    /** A failure whose code is also the HTTP status, as the app reads ResponseResult codes. */
    static Failure httpFail(int code, String msg) {
        return new Failure(code, code, msg);
    }

    public static synchronized String start() {
        if (sInstance == null) {
            try {
                sInstance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance.root + "api/";
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stub server: " + start());
        Thread.currentThread().join();
    }

    private StubServer() throws IOException {
        System.setProperty("java.awt.headless", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        filesDir = Files.createTempDirectory("stubserver").toFile();
        accounts = new Accounts(this);
        content = new Content(this);
        works = new Works(this);
        ai = new Ai(this);
        app = new App(this);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/res/")) {
                byte[] data = served(path.substring(1));
                send(ex, data == null ? 404 : 200, type(path), data == null ? new byte[0] : data);
                return;
            }
            Route route = path.startsWith("/api/") ? routes.get(path.substring(5)) : null;
            Object out;
            int status = 200;
            try {
                if (route == null) {
                    throw httpFail(404, "no such endpoint: " + path);
                }
                Req req = new Req(ex);
                String packageName = req.header("packageName");
                if (packageName != null && !PACKAGES.contains(packageName)) {
                    throw fail(40300, "pirated app");
                }
                out = route.handle(req);
            } catch (Failure f) {
                status = f.http;
                out = envelope(f.ret, f.getMessage(), null);
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8", GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String type(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** A file of the data folder (on the class path under stubserver/), or null. */
    static byte[] resource(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubserver/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** A data file, with each "res:path" in a JSON file turned into that file's URL; or null. */
    byte[] resolvedResource(String path) throws IOException {
        byte[] data = resource(path);
        if (data == null || !path.endsWith(".json")) {
            return data;
        }
        return new String(data, StandardCharsets.UTF_8).replace("\"res:", "\"" + root + "res/").getBytes(StandardCharsets.UTF_8);
    }

    /******************************** answers *********************************/

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> envelope(int ret, String msg, Object result) {
        return map("ret", ret, "msg", msg, "errorMsg", ret == 0 ? null : msg, "systemTime", System.currentTimeMillis(), "result", result);
    }

    static Map<String, Object> ok(Object result) {
        return envelope(0, "ok", result);
    }

    /** One page {list, pageInfo} of all (page numbers start at 1; 0 counts as 1). */
    static Map<String, Object> pageOf(List<?> all, int page, int size) {
        int pageNum = Math.max(page, 1);
        int pageSize = size > 0 ? size : Math.max(all.size(), 1);
        int from = Math.min((pageNum - 1) * pageSize, all.size());
        List<?> list = new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
        int pages = (all.size() + pageSize - 1) / pageSize;
        return map("list", list, "pageInfo", map("pageNum", pageNum, "pageSize", pageSize, "total", all.size(), "pages", pages,
                "hasNextPage", pageNum < pages));
    }

    /** The page of all that the request asks for by page and size. */
    static Map<String, Object> pageOf(List<?> all, Req req) {
        return pageOf(all, req.i("page", 1), req.i("size", 0));
    }

    /** A BaseListResponse of one page. */
    private static Map<String, Object> listResponse(Map<String, Object> page) {
        Map<String, Object> envelope = envelope(0, "ok", null);
        envelope.remove("result");
        envelope.put("resultList", page);
        return envelope;
    }

    static Map<String, Object> page(List<?> all, Req req) {
        return listResponse(pageOf(all, req));
    }

    static Map<String, Object> list(List<?> all) {
        return listResponse(pageOf(all, 1, 0));
    }

    String fileUrl(String name) {
        return root + "files/" + name;
    }

    /** What this server serves at a path below its root: "files/" kept in filesDir, "res/" from the data folder; or null. */
    byte[] served(String path) throws IOException {
        if (path.startsWith("files/")) {
            File file = new File(filesDir, path.substring(6));
            boolean inside = file.isFile() && file.getCanonicalPath().startsWith(filesDir.getCanonicalPath());
            return inside ? Files.readAllBytes(file.toPath()) : null;
        }
        return path.startsWith("res/") ? resolvedResource(path.substring(4)) : null;
    }

    /** Keeps data under a new name in filesDir and returns its URL. */
    String store(String name, byte[] data) throws IOException {
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = Long.toHexString(System.nanoTime()) + "_" + safe;
        Files.write(new File(filesDir, stored).toPath(), data);
        return fileUrl(stored);
    }

    /******************************** requests *********************************/

    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One request: its query, form and multipart fields in params, its files, or its JSON body. */
    static final class Req {
        final HttpExchange ex;
        final Map<String, List<String>> params = new HashMap<>();
        final Map<String, List<Upload>> files = new LinkedHashMap<>();
        JsonObject json;
        String text;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parseQuery(ex.getRequestURI().getRawQuery());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(out);
            byte[] body = out.toByteArray();
            String contentType = header("Content-Type");
            contentType = contentType == null ? "" : contentType;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("multipart/") && boundary.find()) {
                parseMultipart(body, boundary.group(1));
            } else if (body.length > 0) {
                text = new String(body, StandardCharsets.UTF_8);
                if (contentType.contains("json")) {
                    JsonElement element = JsonParser.parseString(text);
                    json = element.isJsonObject() ? element.getAsJsonObject() : null;
                }
            }
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2;
                int next = indexOf(body, delimiter, start);
                int split = indexOf(body, headerEnd, start);
                if (next < 0 || split < 0 || split > next) {
                    break;
                }
                String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, split + 4, next - 2);
                Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (fileName.find()) {
                        files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new Upload(fileName.group(1), data));
                    } else {
                        params.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A field from the query, the form or the JSON body, or null. */
        String p(String name) {
            List<String> values = params.get(name);
            if (values != null && !values.isEmpty()) {
                return values.get(0);
            }
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement element = json.get(name);
                return element.isJsonPrimitive() ? element.getAsString() : element.toString();
            }
            return null;
        }

        List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        String need(String name) {
            String value = p(name);
            if (value == null || value.isEmpty()) {
                throw fail(400, "missing " + name);
            }
            return value;
        }

        long l(String name, long def) {
            try {
                return Long.parseLong(p(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        int i(String name, int def) {
            return (int) l(name, def);
        }

        Upload file(String name) {
            List<Upload> list = files.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        /** The one file of an upload, whatever its field name. */
        Upload anyFile() {
            for (List<Upload> list : files.values()) {
                if (!list.isEmpty()) {
                    return list.get(0);
                }
            }
            throw fail(400, "no file");
        }
    }
}
