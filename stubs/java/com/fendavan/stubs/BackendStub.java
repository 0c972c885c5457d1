/*
 * A stand-in for the SDK's REST back end (Settings.apiUrl), for tests and tries. It keeps its state
 * in memory and answers from the requests and from the operator's seed file stubs/seed.json.
 */
package com.fendavan.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the back end on the loopback address. Run it with the port as the first argument (default
 * 8080) and optionally the seed file as the second, or call start(0) from a test and read the
 * chosen port back. The seed file is stubs/seed.json under the working directory unless the system
 * property backend.seed names another one; without the file it is read from the class path as
 * /seed.json.
 */
public class BackendStub {

    private static HttpServer server;
    private static Store store;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        if (args.length > 1) {
            System.setProperty("backend.seed", args[1]);
        }
        start(port);
        System.out.println("[backend] serving " + url());
    }

    /**
     * Starts with fresh state from the seed file; port 0 picks a free port. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        String seedPath = System.getProperty("backend.seed", "stubs" + File.separator + "seed.json");
        store = new Store(new File(seedPath));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL to put in the SDK's apiUrl.
     */
    public static String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Store s = store;
        Req r = new Req(exchange, s);
        synchronized (s) {
            try {
                if (!(AccountApi.handle(r) || AnalyticsApi.handle(r) || LinksApi.handle(r)
                        || PromoApi.handle(r) || ReferralsApi.handle(r) || ContentApi.handle(r)
                        || ChatApi.handle(r))) {
                    r.fail(404, "No such resource");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r.fail(500, String.valueOf(e));
            }
            s.requests.add(r.method + " " + r.target + " " + r.status);
        }
        System.out.println("[backend] " + r.method + " " + r.target + " " + r.status);
        r.flush();
    }

    // What reached the server, for tests to assert on.

    /**
     * One line per request: method, path with query, status.
     */
    public static List<String> requests() {
        synchronized (store) {
            return new ArrayList<String>(store.requests);
        }
    }

    /**
     * The bodies posted to /events, in order.
     */
    public static List<JsonObject> eventBatches() {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonObject batch : store.eventBatches) {
                list.add(batch.deepCopy());
            }
            return list;
        }
    }

    /**
     * The names of all events received, in order.
     */
    public static List<String> eventNames() {
        synchronized (store) {
            List<String> names = new ArrayList<String>();
            for (JsonObject batch : store.eventBatches) {
                for (JsonElement event : batch.getAsJsonArray("events")) {
                    names.add(Store.string(event.getAsJsonObject(), "name"));
                }
            }
            return names;
        }
    }

    /**
     * The push token registered for a device id, or null.
     */
    public static String pushToken(String deviceId) {
        synchronized (store) {
            return store.pushTokens.get(deviceId);
        }
    }

    public static Map<String, String> pushTokens() {
        synchronized (store) {
            return new LinkedHashMap<String, String>(store.pushTokens);
        }
    }

    /**
     * The collected answers posted for a chat (entities.ChatCollectedData bodies), in order.
     */
    public static List<JsonObject> chatResponses(long chatId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            Store.Chat chat = store.chats.get(chatId);
            if (chat != null) {
                for (JsonObject body : chat.responses) {
                    list.add(body.deepCopy());
                }
            }
            return list;
        }
    }

    /**
     * The ids of the chats created, in order.
     */
    public static List<Long> chatIds() {
        synchronized (store) {
            return new ArrayList<Long>(store.chats.keySet());
        }
    }

    /**
     * A user as the server keeps it (the SDK's user shape plus the password, email and referrer
     * name), or null.
     */
    public static JsonObject user(String name) {
        synchronized (store) {
            Store.User user = store.userByName(name);
            if (user == null) {
                return null;
            }
            JsonObject json = user.toJson();
            json.addProperty("password", user.password);
            json.addProperty("email", user.email);
            json.addProperty("referrerName", user.referrer == null ? null : user.referrer.name);
            return json;
        }
    }
}
