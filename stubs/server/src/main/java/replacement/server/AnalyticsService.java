// Part of the replacement server, a stand-in for the servers the app calls: the analytics token
// service (POST .../v1.0/authApp {"access_key"} -> {"token": a JWT with "client_id" and "exp"}) and
// the analytics events service (POST .../v3.0/events {"schemaVersion":"3.0","aggregateEvents":[...]}
// with "Authorization: Bearer <that JWT>"), which keeps every batch it accepted.
package replacement.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class AnalyticsService {
    private final Tokens tokens;
    private final long tokenLifetime;
    private final List<JsonObject> batches = new ArrayList<>();
    private int tokensIssued;

    AnalyticsService(JsonObject seed, Tokens tokens) {
        this.tokens = tokens;
        this.tokenLifetime = seed.get("tokenLifetimeSeconds").getAsLong();
    }

    synchronized void authApp(Http h) throws IOException {
        JsonObject body = h.jsonBody();
        String accessKey = body == null ? null : CampaignApi.str(body, "access_key");
        if (!h.method.equals("POST") || accessKey == null || accessKey.isEmpty()) {
            h.json(401, Http.obj("message", "An access_key is required."));
            return;
        }
        tokensIssued++;
        String token = tokens.issue(Http.obj("client_id", accessKey, "scope", "app"), tokenLifetime);
        ReplacementServer.log("authApp: token for " + accessKey + ", valid " + tokenLifetime + " s");
        h.json(200, Http.obj("token", token));
    }

    /** The client id of a valid app token in the request, or null. Used by the mapping services too. */
    String appClient(Http h) {
        JsonObject claims = tokens.verify(h.bearer());
        return claims != null && "app".equals(CampaignApi.str(claims, "scope")) ? CampaignApi.str(claims, "client_id") : null;
    }

    synchronized void events(Http h) throws IOException {
        String client = appClient(h);
        if (client == null) {
            h.json(401, Http.obj("message", "Unauthorized"));
            return;
        }
        JsonObject body = h.jsonBody();
        JsonElement events = body == null ? null : body.get("aggregateEvents");
        if (!h.method.equals("POST") || !"3.0".equals(CampaignApi.str(body, "schemaVersion")) || events == null || !events.isJsonArray()) {
            h.json(400, Http.obj("message", "Expected schemaVersion 3.0 and an aggregateEvents array."));
            return;
        }
        JsonObject batch = body.deepCopy();
        batch.addProperty("client_id", client);
        batches.add(batch);
        ReplacementServer.log("analytics: accepted " + events.getAsJsonArray().size() + " events from " + client);
        h.json(200, Http.obj("accepted", events.getAsJsonArray().size()));
    }

    synchronized int tokensIssued() {
        return tokensIssued;
    }

    synchronized List<JsonObject> batches() {
        return Http.copies(batches);
    }
}
