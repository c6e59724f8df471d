// Part of the replacement server, a stand-in for the servers the app calls: the mapping services.
// GET .../location-provider-bundles/live/{buildingId}/building.bndl answers the building's bundle:
// a password-protected (AES) zip of building.json, poiTypes.json, points.json, pois.json,
// segments.json, the floors' SVG plans and a manifest.json of their SHA1 sums, with an ETag and
// 304 for a matching If-None-Match. GET .../v3.0/keys answers {"bundleSecretKey"} to a request with
// a valid analytics JWT. .../v3.0/device-locations keeps the shared locations POSTed to it and
// answers GET ?floorId=&buildingId= with the recent ones. GET .../icons/{type}/{poiTypeId}/{res}.png
// answers a plain placeholder PNG (a solid circle) for each POI type of the seed buildings.
// Buildings come from seed/mapping.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MappingService {
    private final JsonObject seed;
    private final AnalyticsService auth;
    private final String baseUrl;
    private final Map<Long, JsonObject> buildings = new LinkedHashMap<>();
    private final Map<Long, byte[]> bundles = new LinkedHashMap<>();
    private final Map<String, JsonObject> sharedLocations = new LinkedHashMap<>();
    private int bundleDownloads;
    private int notModified;

    MappingService(JsonObject seed, AnalyticsService auth, String baseUrl) {
        this.seed = seed;
        this.auth = auth;
        this.baseUrl = baseUrl;
        for (JsonElement b : seed.getAsJsonArray("buildings")) buildings.put(b.getAsJsonObject().get("id").getAsLong(), b.getAsJsonObject());
    }

    /** A bundle file's content; building.json names the SVG plans by this server's address. */
    private byte[] file(JsonObject building, String name) throws IOException {
        byte[] bytes = ReplacementServer.seedBytes("mapping/" + CampaignApi.str(building, "dir") + "/" + name);
        if (!name.endsWith(".json")) return bytes;
        return new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
    }

    private byte[] bundle(long id) throws IOException {
        byte[] bundle = bundles.get(id);
        if (bundle != null) return bundle;
        JsonObject building = buildings.get(id);
        File tmp = Files.createTempFile("bundle-" + id + "-", ".zip").toFile();
        try {
            tmp.delete();
            ZipFile zip = new ZipFile(tmp);
            JsonObject manifest = new JsonObject();
            for (JsonElement f : building.getAsJsonArray("files")) {
                byte[] content = file(building, f.getAsString());
                manifest.addProperty(f.getAsString(), Tokens.sha1Hex(content));
                zip.addStream(new ByteArrayInputStream(content), parameters(f.getAsString()));
            }
            zip.addStream(new ByteArrayInputStream(manifest.toString().getBytes(StandardCharsets.UTF_8)), parameters("manifest.json"));
            bundle = Files.readAllBytes(tmp.toPath());
        } catch (ZipException e) {
            throw new IOException(e);
        } finally {
            tmp.delete();
        }
        bundles.put(id, bundle);
        return bundle;
    }

    private ZipParameters parameters(String name) {
        ZipParameters p = new ZipParameters();
        p.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        p.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        p.setEncryptFiles(true);
        p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        p.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        p.setPassword(CampaignApi.str(seed, "bundleSecretKey"));
        p.setFileNameInZip(name);
        p.setSourceExternalStream(true);
        return p;
    }

    /** GET {buildingId}/building.bndl, or one of the building's SVG plans. */
    synchronized void bundleFile(Http h, String rest) throws IOException {
        String[] parts = rest.split("/");
        JsonObject building = null;
        try {
            building = parts.length == 2 ? buildings.get(Long.parseLong(parts[0])) : null;
        } catch (NumberFormatException ignored) {
        }
        if (!h.method.equals("GET") || building == null) {
            h.text(404, "text/plain", "No such building");
            return;
        }
        if (parts[1].endsWith(".svg") && Http.contains(building.getAsJsonArray("files"), parts[1])) {
            h.send(200, "image/svg+xml", file(building, parts[1]));
            return;
        }
        if (!parts[1].equals("building.bndl")) {
            h.text(404, "text/plain", "No such file");
            return;
        }
        byte[] bytes = bundle(building.get("id").getAsLong());
        String etag = "\"" + Tokens.sha1Hex(bytes) + "\"";
        h.exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(h.header("If-None-Match"))) {
            notModified++;
            h.send(304, null, new byte[0]);
            return;
        }
        bundleDownloads++;
        ReplacementServer.log("mapping: bundle of building " + parts[0] + " (" + bytes.length + " bytes)");
        h.send(200, "application/octet-stream", bytes);
    }

    void keys(Http h) throws IOException {
        if (!h.method.equals("GET") || auth.appClient(h) == null) {
            h.json(401, Http.obj("message", "Unauthorized"));
            return;
        }
        h.json(200, Http.obj("bundleSecretKey", CampaignApi.str(seed, "bundleSecretKey")));
    }

    synchronized void deviceLocations(Http h) throws IOException {
        if (auth.appClient(h) == null) {
            h.json(401, Http.obj("message", "Unauthorized"));
            return;
        }
        if (h.method.equals("POST")) {
            JsonObject body = h.jsonBody();
            JsonObject location = body == null || !body.has("location") ? null : body.getAsJsonObject("location");
            if (location == null || !body.has("buildingId") || !body.has("floorId")
                    || !buildings.containsKey(body.get("buildingId").getAsLong())) {
                h.json(422, Http.obj("message", "buildingId of a known building, floorId and location are required."));
                return;
            }
            JsonObject record = body.deepCopy();
            record.addProperty("venueGuid", venueGuid(body.get("buildingId").getAsLong()));
            record.addProperty("receivedAt", System.currentTimeMillis());
            sharedLocations.put(CampaignApi.str(body, "deviceId") + "/" + CampaignApi.str(body, "displayName"), record);
            h.json(200, Http.obj("success", true));
            return;
        }
        if (!h.method.equals("GET")) {
            h.json(405, Http.obj("message", "Method not allowed."));
            return;
        }
        String floorId = h.query.get("floorId");
        String buildingId = h.query.get("buildingId");
        long maxAge = seed.get("sharedLocationMaxAgeSeconds").getAsLong() * 1000;
        JsonArray data = new JsonArray();
        for (JsonObject record : sharedLocations.values()) {
            boolean recent = System.currentTimeMillis() - record.get("receivedAt").getAsLong() <= maxAge;
            if (recent && record.get("floorId").getAsString().equals(floorId) && record.get("buildingId").getAsString().equals(buildingId)) {
                JsonObject item = record.deepCopy();
                item.remove("receivedAt");
                data.add(item);
            }
        }
        h.json(200, Http.obj("data", data));
    }

    /** GET {endpoint type}/{POI type id}/{resolution}.png of a POI type of a seed building. */
    void poiTypeIcon(Http h, String rest) throws IOException {
        String[] parts = rest.split("/");
        boolean known = false;
        for (JsonObject building : buildings.values()) {
            String json = new String(file(building, "poiTypes.json"), StandardCharsets.UTF_8);
            for (JsonElement type : com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data")) {
                known |= parts.length == 3 && type.getAsJsonObject().get("id").getAsString().equals(parts[1]);
            }
        }
        if (!h.method.equals("GET") || !known || !parts[2].endsWith(".png")) {
            h.text(404, "text/plain", "No such icon");
            return;
        }
        BufferedImage image = new BufferedImage(72, 72, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE65100)); // orange
        g.fillOval(0, 0, 72, 72);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        h.send(200, "image/png", png.toByteArray());
    }

    private String venueGuid(long buildingId) throws IOException {
        JsonObject building = buildings.get(buildingId);
        String json = new String(file(building, "building.json"), StandardCharsets.UTF_8);
        return CampaignApi.str(com.google.gson.JsonParser.parseString(json).getAsJsonObject(), "venueGuid");
    }

    synchronized int bundleDownloads() {
        return bundleDownloads;
    }

    synchronized int notModified() {
        return notModified;
    }

    synchronized List<JsonObject> sharedLocations() {
        return Http.copies(sharedLocations.values());
    }

    String bundleSecretKey() {
        return CampaignApi.str(seed, "bundleSecretKey");
    }
}
