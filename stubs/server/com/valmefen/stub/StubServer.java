/*
 * Stand-in for the app's own servers (the *.stayapp.example hosts and the rest the code names), which
 * cannot be had here. It runs on this machine's loopback for the tests and the start command. The app's
 * network classes send a request for http(s)://HOST/PATH to SERVER/HOST/PATH when the system property
 * "stay.stub.server" names SERVER (see StubServer.PROPERTY); unset, the hosts stay as the code names them.
 *
 * Answers come from the data it holds (stub-data.json beside this file, which a test may change) and from
 * the handlers that each area registers; every request is recorded, so a test can read what reached it.
 */
package com.valmefen.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    public static final String PROPERTY = "stay.stub.server";

    /** What a handler answers: status, content type and body. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request as it reached the server: the original host, path, query and form or body. */
    public static final class Request {
        public final String method, host, path, query, body;
        public final Map<String, String> params;
        public final Map<String, List<String>> headers;

        Request(String method, String host, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
            this.params = new LinkedHashMap<>();
            decodeInto(params, query);
            String type = headers.containsKey("Content-type") ? headers.get("Content-type").get(0) : "";
            if (type.startsWith("application/x-www-form-urlencoded")) {
                decodeInto(params, body);
            }
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    public interface Handler {
        Reply handle(StubServer server, Request request) throws IOException;
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;

    private StubServer() throws IOException {
        data = loadData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        StartRoutes.register(this);
        LogRoutes.register(this);
        MemberRoutes.register(this);
        ScreenRoutes.register(this);
        PageRoutes.register(this);
    }

    /** Starts a server on a free loopback port and points the app's network classes at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        server.http.start();
        System.setProperty(PROPERTY, server.url());
        return server;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Registers the handler of a host and path ("*" as the path takes every path of the host). */
    public void on(String host, String path, Handler handler) {
        handlers.put(host + path, handler);
    }

    /** The data the answers come from; a test may change it. */
    public JsonObject data() {
        return data;
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        String[] parts = raw.substring(1).split("/", 2);
        String host = parts[0];
        String path = "/" + (parts.length > 1 ? parts[1] : "");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Request request = new Request(exchange.getRequestMethod(), host, URLDecoder.decode(path, "UTF-8"),
                exchange.getRequestURI().getRawQuery(), body.toString(StandardCharsets.UTF_8), exchange.getRequestHeaders());
        requests.add(request);
        Handler handler = handlers.get(host + request.path);
        if (handler == null) {
            handler = handlers.get(host + "*");
        }
        Reply reply;
        try {
            reply = handler == null ? Reply.text(404, "no stand-in for " + host + request.path) : handler.handle(this, request);
        } catch (RuntimeException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void decodeInto(Map<String, String> out, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                out.put(pair, "");
            }
        }
    }
}
