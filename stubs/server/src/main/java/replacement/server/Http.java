// Part of the replacement server, a stand-in for the servers the app calls: one HTTP request as the
// services see it (method, path, query, headers, body) and the ways to answer it.
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    private static final Gson GSON = new Gson();

    final HttpExchange exchange;
    final String method;
    final String path;
    /** The query as it came, still encoded, or "" */
    final String rawQuery;
    final Map<String, String> query = new LinkedHashMap<>();
    final String body;
    int status;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        String q = exchange.getRequestURI().getRawQuery();
        this.rawQuery = q == null ? "" : q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(decode(name), decode(value));
        }
        this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The bearer token of the Authorization header, or null. */
    String bearer() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String token = auth.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** The body as a JSON object, or null when it is not one. */
    JsonObject jsonBody() {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void json(int status, JsonElement value) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String contentType, String text) throws IOException {
        send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        this.status = status;
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        // 204 and 304 carry no body
        boolean noBody = status == 204 || status == 304 || "HEAD".equals(method);
        exchange.sendResponseHeaders(status, noBody ? -1 : bytes.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    /** {"field": ["message"]}, the errors shape the campaign API uses. */
    static JsonObject errors(String field, String message) {
        JsonObject errors = new JsonObject();
        errors.add(field, messages(message));
        return errors;
    }

    /** ["message"], one field's list in that shape. */
    static com.google.gson.JsonArray messages(String message) {
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        list.add(message);
        return list;
    }

    static boolean contains(com.google.gson.JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** Copies that a test may read while the server goes on. */
    static List<JsonObject> copies(Collection<JsonObject> objects) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : objects) copy.add(o.deepCopy());
        return copy;
    }
}
