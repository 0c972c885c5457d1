/*
 * A stand-in for the SDK's REST back end, for tests and tries: one request as the handlers see it,
 * and its answer.
 */
package com.fendavan.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {
    /**
     * RokoHeadersApplier.X_ROKO_MOBI_USER_SESSION, the Authorization header's prefix.
     */
    static final String SESSION_PREFIX = "X-ROKO-Mobi-User-Session ";
    static final String APP_SESSION_HEADER = "X-ROKO-Mobi-Application-Session-Uuid";

    final HttpExchange exchange;
    final Store store;
    final String method;
    /**
     * Path and query as sent, for the log.
     */
    final String target;
    /**
     * The decoded path without a trailing slash.
     */
    final String path;
    final Map<String, String> query = new HashMap<String, String>();
    final String body;
    /**
     * The values of the "*" segments of the last route that matched.
     */
    final List<String> args = new ArrayList<String>();

    int status;
    private byte[] answer;
    private String contentType;

    Req(HttpExchange exchange, Store store) throws IOException {
        this.exchange = exchange;
        this.store = store;
        method = exchange.getRequestMethod();
        target = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        String p = exchange.getRequestURI().getPath();
        path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (pair.length() > 0) {
                    query.put(decode(pair), "");
                }
            }
        }
        body = read(exchange.getRequestBody());
    }

    /**
     * True when the method matches and the path matches the pattern, whose "*" segments match one
     * non-empty segment each and are kept in args.
     */
    boolean is(String method, String pattern) {
        if (!this.method.equals(method)) {
            return false;
        }
        String[] want = pattern.split("/");
        String[] have = path.split("/");
        if (want.length != have.length) {
            return false;
        }
        List<String> found = new ArrayList<String>();
        for (int i = 0; i < want.length; i++) {
            if ("*".equals(want[i])) {
                if (have[i].isEmpty()) {
                    return false;
                }
                found.add(have[i]);
            } else if (!want[i].equals(have[i])) {
                return false;
            }
        }
        args.clear();
        args.addAll(found);
        return true;
    }

    String arg(int i) {
        return args.get(i);
    }

    /**
     * The id in the path, or -1 when it is not a number (no object has that id).
     */
    long id(int i) {
        try {
            return Long.parseLong(args.get(i));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String param(String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }

    boolean flag(String name) {
        return "true".equalsIgnoreCase(query.get(name));
    }

    int number(String name, int otherwise) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The body as a JSON object, or null when it is empty or not an object.
     */
    JsonObject json() {
        try {
            JsonElement element = new JsonParser().parse(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /**
     * The valid, unexpired session named in the Authorization header, or null.
     */
    Store.Session session() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith(SESSION_PREFIX)) {
            return null;
        }
        return store.session(auth.substring(SESSION_PREFIX.length()).trim());
    }

    Store.User user() {
        Store.Session session = session();
        return session == null ? null : session.user;
    }

    /**
     * The session's user; without one the answer is 401 and the result null.
     */
    Store.User needUser() {
        Store.User user = user();
        if (user == null) {
            fail(401, "A valid user session is required");
        }
        return user;
    }

    /**
     * Who is asking: the session's user, else the application session.
     */
    String requester() {
        Store.User user = user();
        if (user != null) {
            return "user:" + user.id;
        }
        return "app:" + header(APP_SESSION_HEADER);
    }

    /**
     * This server's address as the client reached it; "{base}" in the seed stands for it.
     */
    String base() {
        String host = header("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
        }
        return "http://" + host;
    }

    void ok() {
        send(200, Store.obj("apiStatusCode", "Success"));
    }

    void ok(JsonElement data) {
        send(200, Store.obj("apiStatusCode", "Success", "data", data));
    }

    /**
     * Errors carry an apiStatusCode and a message too, since some SDK failure paths parse them.
     */
    void fail(int status, String message) {
        String code = status == 400 ? "BadRequest" : status == 401 ? "Unauthorized" : status == 404 ? "NotFound" : "Error";
        send(status, Store.obj("apiStatusCode", code, "apiStatusMessage", message));
    }

    void send(int status, JsonObject json) {
        String text = json.toString().replace("{base}", base());
        try {
            send(status, "application/json; charset=utf-8", text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void send(int status, String contentType, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.answer = data;
    }

    void flush() throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
