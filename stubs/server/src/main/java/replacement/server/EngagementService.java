// Part of the replacement server, a stand-in for the servers the app calls: the engagement server
// (POST /v3/events, POST /v3/attribute) and the ad server's rewarded-visit conversion
// (GET .../adconvertrv.php). Engagement requests must carry a valid X-Auth header
// "appId:timestamp:hex(HMAC-SHA256(appSecret, METHOD&appId&timestamp&payload))" for an app of
// seed/engagement.json; events are answered with the sync shape the app parses
// ({geoFences:{plus,minus,in}, messages}), computed from the seeded geozones and campaigns and what
// the device reported before. The rewarded-visit call is only recorded.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EngagementService {
    private final long authWindow;
    private final Map<String, String> appSecrets = new LinkedHashMap<>();
    private final Map<Long, JsonObject> geozones = new LinkedHashMap<>();
    private final Map<Long, JsonObject> campaigns = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> rewardedVisits = new ArrayList<>();

    static final class Device {
        String regKey;
        boolean registered;
        final Set<Long> sentZones = new LinkedHashSet<>();
        final Set<Long> inside = new LinkedHashSet<>();
        final Map<String, String> attributes = new LinkedHashMap<>();
    }

    EngagementService(JsonObject seed) {
        this.authWindow = seed.get("authWindowSeconds").getAsLong();
        for (JsonElement a : seed.getAsJsonArray("apps")) {
            appSecrets.put(CampaignApi.str(a.getAsJsonObject(), "id"), CampaignApi.str(a.getAsJsonObject(), "secret"));
        }
        for (JsonElement z : seed.getAsJsonArray("geozones")) geozones.put(z.getAsJsonObject().get("id").getAsLong(), z.getAsJsonObject());
        for (JsonElement c : seed.getAsJsonArray("campaigns")) campaigns.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject());
    }

    /** The app id of a request whose X-Auth signature checks out, or null. */
    private String checkAuth(Http h) {
        String auth = h.header("X-Auth");
        if (auth == null) return null;
        int last = auth.lastIndexOf(':');
        int middle = last < 0 ? -1 : auth.lastIndexOf(':', last - 1);
        if (middle < 0) return null;
        String appId = auth.substring(0, middle);
        String timestamp = auth.substring(middle + 1, last);
        String signature = auth.substring(last + 1);
        String secret = appSecrets.get(appId);
        long ts;
        try {
            ts = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return null;
        }
        if (secret == null || Math.abs(System.currentTimeMillis() / 1000 - ts) > authWindow) return null;
        // a GET signs its query (as given, or decoded), anything else its body
        List<String> payloads = h.method.equals("GET")
                ? List.of(h.rawQuery, Http.decode(h.rawQuery), h.rawQuery.replace("%20", " "))
                : List.of(h.body);
        for (String payload : payloads) {
            if (Tokens.hmacHex(secret, h.method + "&" + appId + "&" + timestamp + "&" + payload).equals(signature)) return appId;
        }
        return null;
    }

    synchronized void events(Http h) throws IOException {
        String appId = checkAuth(h);
        if (appId == null) {
            h.json(401, Http.obj("error", "X-Auth signature missing or invalid"));
            return;
        }
        JsonObject body = h.jsonBody();
        String type = body == null ? null : CampaignApi.str(body, "eventType");
        String deviceId = body == null ? null : CampaignApi.str(body, "deviceId");
        if (!h.method.equals("POST") || type == null || deviceId == null) {
            h.json(400, Http.obj("error", "eventType and deviceId are required"));
            return;
        }
        JsonObject recorded = body.deepCopy();
        recorded.addProperty("appId", appId);
        events.add(recorded);
        Device device = devices.computeIfAbsent(deviceId, id -> new Device());

        JsonArray plus = new JsonArray();
        JsonArray minus = new JsonArray();
        JsonArray messages = new JsonArray();
        switch (type) {
            case "DEVICE_REGISTRATION":
                device.registered = true;
                if (body.has("deviceRegKey")) device.regKey = CampaignApi.str(body, "deviceRegKey");
                break;
            case "DEVICE_REGKEY_UPDATE":
                device.regKey = CampaignApi.str(body, "deviceRegKey");
                break;
            case "DOWNLOAD_GEOFENCES":
                downloadGeofences(body, device, plus, minus);
                break;
            case "GEOFENCE_ENTRY":
                for (long zone : ids(body, "entries")) {
                    if (!geozones.containsKey(zone)) continue;
                    device.inside.add(zone);
                    campaignMessages("GEOFENCE_ENTRY", zone, messages);
                }
                break;
            case "GEOFENCE_EXIT":
                for (long zone : ids(body, "exits")) {
                    if (!device.inside.remove(zone)) continue;
                    campaignMessages("GEOFENCE_EXIT", zone, messages);
                }
                break;
            case "DOWNLOAD_PROMOTION": {
                JsonObject callback = body.getAsJsonObject("callbackData");
                JsonObject campaign = callback == null ? null : campaigns.get(callback.get("campaignId").getAsLong());
                if (campaign != null) messages.add(message(campaign, true));
                break;
            }
            default:
                break;
        }
        JsonArray in = new JsonArray();
        for (long zone : device.inside) in.add(zone);
        JsonObject geoFences = new JsonObject();
        geoFences.add("plus", plus);
        geoFences.add("minus", minus);
        geoFences.add("in", in);
        JsonObject answer = new JsonObject();
        answer.add("geoFences", geoFences);
        answer.add("messages", messages);
        ReplacementServer.log("engagement: " + type + " from " + deviceId + " -> +" + plus.size() + " -" + minus.size() + " zones, " + messages.size() + " messages");
        h.json(200, answer);
    }

    private void downloadGeofences(JsonObject body, Device device, JsonArray plus, JsonArray minus) {
        boolean delta = !body.has("geoFenceDelta") || body.get("geoFenceDelta").getAsBoolean();
        Set<Long> near = new LinkedHashSet<>();
        for (JsonObject zone : geozones.values()) {
            boolean inRange = !body.has("latitude") || distanceMeters(body.get("latitude").getAsDouble(), body.get("longitude").getAsDouble(),
                    zone.get("latitude").getAsDouble(), zone.get("longitude").getAsDouble())
                    <= (body.has("searchRadius") ? body.get("searchRadius").getAsDouble() : Double.MAX_VALUE);
            if (inRange) near.add(zone.get("id").getAsLong());
        }
        if (!delta) device.sentZones.clear();
        for (long id : near) if (!device.sentZones.contains(id)) plus.add(geozoneJson(geozones.get(id)));
        for (long id : device.sentZones) if (!near.contains(id)) minus.add(id);
        device.sentZones.clear();
        device.sentZones.addAll(near);
    }

    private void campaignMessages(String trigger, long zone, JsonArray messages) {
        JsonObject geozone = geozones.get(zone);
        if (!Http.contains(geozone.getAsJsonArray("validEventTypes"), trigger)) return;
        for (JsonObject campaign : campaigns.values()) {
            if (!trigger.equals(CampaignApi.str(campaign, "campaignType"))) continue;
            boolean forZone = false;
            for (JsonElement z : campaign.getAsJsonArray("geozoneIds")) forZone |= z.getAsLong() == zone;
            if (!forZone) continue;
            messages.add(message(campaign, false));
        }
    }

    /** A campaign as a sync message; the promotion only comes with DOWNLOAD_PROMOTION. */
    private static JsonObject message(JsonObject campaign, boolean withPromotion) {
        JsonObject m = Http.obj("campaignId", campaign.get("id").getAsLong(), "campaignType", CampaignApi.str(campaign, "campaignType"));
        if (campaign.has("notification")) m.add("notification", campaign.get("notification"));
        if (withPromotion && campaign.has("promotion")) m.add("promotion", campaign.get("promotion"));
        if (campaign.has("messageMetadata")) m.add("messageMetadata", campaign.get("messageMetadata"));
        return m;
    }

    private static JsonObject geozoneJson(JsonObject zone) {
        JsonObject shape = Http.obj("latitude", zone.get("latitude"), "longitude", zone.get("longitude"),
                "radius", zone.get("radius"), "type", zone.get("type"));
        JsonObject z = Http.obj("id", zone.get("id"), "name", zone.get("name"), "locationCode", zone.get("locationCode"));
        z.add("geoShape", shape);
        z.add("validEventTypes", zone.get("validEventTypes"));
        z.add("tags", zone.get("tags"));
        return z;
    }

    private static List<Long> ids(JsonObject body, String key) {
        List<Long> ids = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) for (JsonElement e : body.getAsJsonArray(key)) ids.add(e.getAsLong());
        return ids;
    }

    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    synchronized void attribute(Http h) throws IOException {
        String appId = checkAuth(h);
        if (appId == null) {
            h.json(401, Http.obj("error", "X-Auth signature missing or invalid"));
            return;
        }
        JsonObject body = h.jsonBody();
        String deviceId = body == null ? null : CampaignApi.str(body, "deviceId");
        if (!h.method.equals("POST") || deviceId == null || !body.has("profileAttributes") || !body.get("profileAttributes").isJsonObject()) {
            h.json(400, Http.obj("error", "deviceId and profileAttributes are required"));
            return;
        }
        Device device = devices.computeIfAbsent(deviceId, id -> new Device());
        for (Map.Entry<String, JsonElement> e : body.getAsJsonObject("profileAttributes").entrySet()) {
            device.attributes.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        ReplacementServer.log("engagement: attributes of " + deviceId + " now " + device.attributes);
        h.json(200, Http.obj("deviceId", deviceId, "profileAttributes", device.attributes));
    }

    synchronized void rewardedVisit(Http h) throws IOException {
        if (!h.method.equals("GET") || h.rawQuery.isEmpty()) {
            h.text(400, "text/plain", "a conversion query is required");
            return;
        }
        rewardedVisits.add(h.rawQuery);
        ReplacementServer.log("ads: rewarded visit conversion " + h.path + "?" + h.rawQuery);
        h.text(200, "text/plain", "OK");
    }

    // ---- what tests read ----

    synchronized List<JsonObject> events() {
        return Http.copies(events);
    }

    synchronized Map<String, String> attributes(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? Map.of() : new LinkedHashMap<>(d.attributes);
    }

    synchronized String regKey(String deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? null : d.regKey;
    }

    synchronized List<String> rewardedVisits() {
        return new ArrayList<>(rewardedVisits);
    }
}
