// Local stand-in plumbing for the broadcaster's content API and sign-in ("pass") service, for runs
// and tests on this machine: an HttpServer on 127.0.0.1 with one dispatcher and a small routing
// table (method + path pattern). Not the real services.
package com.ixdenia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StubHttp implements HttpHandler {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r) throws Exception; }

    /** A reply other than "200 + JSON of the returned object". */
    static final class Reply {
        final int status; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Reply html(int status, String html) { return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
        static Reply redirect(String location) { Reply r = new Reply(302, null, new byte[0]); r.headers.put("Location", location); return r; }
    }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private static final class Route {
        final String method; final Pattern pattern; final Handler handler;
        Route(String method, Pattern pattern, Handler handler) { this.method = method; this.pattern = pattern; this.handler = handler; }
    }

    protected final StubData data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    protected StubHttp(StubData data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
    }

    protected void startServing() { server.start(); }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public StubData data() { return data; }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    /** "{}" matches one path segment, "**" the rest of the path. */
    protected void on(String method, String pattern, Handler handler) {
        String regex = pattern.replace("**", "(.*)").replace("{}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req req = new Req(ex);
            String method = req.method.equals("HEAD") ? "GET" : req.method;
            Route found = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(req.path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (route.method.equals(method)) { found = route; req.matcher = m; break; }
            }
            if (found == null) throw new HttpError(pathKnown ? 405 : 404, "no route for " + req.method + " " + req.path);
            synchronized (data) { out = found.handler.handle(req); }
        } catch (HttpError e) {
            out = new Reply(e.status, "application/json", GSON.toJson(error(e.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            out = new Reply(500, "application/json", GSON.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = out instanceof Reply ? (Reply) out
                : new Reply(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean noBody = reply.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
        ex.close();
    }

    private static JsonObject error(String message) { JsonObject o = new JsonObject(); o.addProperty("error", message); return o; }

    /** Builds a JSON object from key, value pairs; values go through Gson (null stays null). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                      eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                m.put(pair, "");
            }
        }
        return m;
    }

    /** One request: normalised path ("//a//b/" -> "/a/b"), query, headers and body. */
    static final class Req {
        final String method, path, body;
        final Map<String, String> query;
        final HttpExchange ex;
        Matcher matcher;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            URI uri = ex.getRequestURI();
            // "GET //users/x" parses with authority "users": put it back into the path.
            String raw = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getScheme() == null && uri.getRawAuthority() != null) raw = "//" + uri.getRawAuthority() + raw;
            String p = raw.replaceAll("/+", "/");
            if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p.isEmpty() ? "/" : p;
            query = parseForm(uri.getRawQuery());
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        String group(int i) {
            try { return URLDecoder.decode(matcher.group(i), "UTF-8"); } catch (Exception e) { return matcher.group(i); }
        }

        /** Path segment as an id; anything not a number is an unknown id (404). */
        int id(int i) {
            try { return Integer.parseInt(group(i).trim()); } catch (NumberFormatException e) { throw new HttpError(404, "unknown id " + group(i)); }
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        int intParam(String name, int dflt) {
            try { return Integer.parseInt(query.get(name).trim()); } catch (Exception e) { return dflt; }
        }

        /** Body as a JSON object; a form-urlencoded body is read too. */
        @SuppressWarnings("deprecation")
        JsonObject json() {
            if (json != null) return json;
            json = new JsonObject();
            String b = body.trim();
            if (b.startsWith("{")) {
                try { json = new JsonParser().parse(b).getAsJsonObject(); } catch (Exception e) { throw new HttpError(400, "bad JSON body"); }
            } else {
                for (Map.Entry<String, String> e : parseForm(b).entrySet()) json.addProperty(e.getKey(), e.getValue());
            }
            return json;
        }

        String field(String name) {
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString().trim();
        }

        /** A numeric body field; numbers may arrive as JSON numbers or strings. */
        int intField(String name) {
            String v = field(name);
            if (v == null || v.isEmpty()) throw new HttpError(400, "missing " + name);
            try { return (int) Double.parseDouble(v); } catch (NumberFormatException e) { throw new HttpError(400, "bad " + name + ": " + v); }
        }
    }
}
