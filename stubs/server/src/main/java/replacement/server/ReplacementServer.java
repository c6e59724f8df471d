// A stand-in for the servers the app calls. One small HTTP server on 127.0.0.1 serves all of them,
// told apart by path (the app's base URLs differ only in host, and the paths it uses are distinct):
//   /api/v0/...                                  campaign API            (CampaignApi)
//   /feed/news-xml                               XML news feed           (CampaignApi)
//   /app-configuration/<pkg>-<store>-<env>.plist remote app configuration (AppConfigService)
//   /v1.0/authApp, /v3.0/events                  analytics token, events (AnalyticsService)
//   /v3/events, /v3/attribute, .../adconvertrv.php  engagement, ad conversion (EngagementService)
//   /location-provider-bundles/live/{id}/..., /v3.0/keys, /v3.0/device-locations, /icons/...  mapping (MappingService)
// State is kept in memory and starts from the seed files in resources/seed. Start it standalone with
// mvn -q -f stubs/server/pom.xml compile exec:java  (-Dreplacement.port=8480 by default), or from a
// test with ReplacementServer.start(0).
package replacement.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ReplacementServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final CampaignApi campaign;
    private final AppConfigService config;
    private final AnalyticsService analytics;
    private final EngagementService engagement;
    private final MappingService mapping;

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        JsonObject analyticsSeed = seed("analytics.json");
        Tokens tokens = new Tokens(analyticsSeed.get("signingSecret").getAsString());
        campaign = new CampaignApi(seed("campaign.json"), tokens);
        config = new AppConfigService(seed("config.json"));
        analytics = new AnalyticsService(analyticsSeed, tokens);
        engagement = new EngagementService(seed("engagement.json"));
        mapping = new MappingService(seed("mapping.json"), analytics, baseUrl);
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            Http h = new Http(exchange);
            try {
                dispatch(h);
            } catch (RuntimeException | IOException e) {
                log("error on " + h.method + " " + h.path + ": " + e);
                if (h.status == 0) h.json(500, Http.obj("message", String.valueOf(e)));
            } finally {
                log(h.method + " " + h.path + (h.rawQuery.isEmpty() ? "" : "?" + h.rawQuery) + " -> " + h.status);
            }
        });
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.server.start();
        log("replacement server listening on " + s.baseUrl);
        return s;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start(Integer.parseInt(System.getProperty("replacement.port", "8480")));
        // serves until the process is stopped
        new java.util.concurrent.CountDownLatch(1).await();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** http://127.0.0.1:port, without a trailing slash */
    public String baseUrl() {
        return baseUrl;
    }

    private void dispatch(Http h) throws IOException {
        String p = h.path;
        if (p.startsWith("/api/v0/")) campaign.handle(h, p.substring("/api/v0/".length()));
        else if (p.equals("/feed/news-xml")) campaign.newsXml(h);
        else if (p.startsWith("/app-configuration/")) config.handle(h, p.substring("/app-configuration/".length()));
        else if (p.equals("/v1.0/authApp")) analytics.authApp(h);
        else if (p.equals("/v3.0/events")) analytics.events(h);
        else if (p.equals("/v3/events")) engagement.events(h);
        else if (p.equals("/v3/attribute")) engagement.attribute(h);
        else if (p.endsWith("/adconvertrv.php")) engagement.rewardedVisit(h);
        else if (p.startsWith("/location-provider-bundles/live/")) mapping.bundleFile(h, p.substring("/location-provider-bundles/live/".length()));
        else if (p.equals("/v3.0/keys")) mapping.keys(h);
        else if (p.equals("/v3.0/device-locations")) mapping.deviceLocations(h);
        else if (p.startsWith("/icons/")) mapping.poiTypeIcon(h, p.substring("/icons/".length()));
        else h.text(404, "text/plain", "Not found: " + p);
    }

    static void log(String line) {
        System.out.println(LocalTime.now().format(TIME) + " [replacement-server] " + line);
    }

    static byte[] seedBytes(String name) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/seed/" + name)) {
            if (in == null) throw new IOException("missing seed file " + name);
            return in.readAllBytes();
        }
    }

    private static JsonObject seed(String name) throws IOException {
        return JsonParser.parseString(new String(seedBytes(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * The values that point the app at this server: the name of each address field of the app's
     * com.dravovo.americafirst.BuildConfig and its value here. A test sets them before the app
     * builds its clients, e.g. BuildConfig.class.getField(name).set(null, value).
     */
    public Map<String, String> appSettings() {
        Map<String, String> m = new java.util.LinkedHashMap<>();
        m.put("CAMPAIGN_API_URL", baseUrl + "/api/v0/");
        m.put("NEWS_FEED_URL", baseUrl + "/feed/");
        m.put("APP_CONFIGURATION_URL", baseUrl + "/app-configuration/");
        for (String env : new String[]{"_DEV", "_STAGE", ""}) {
            m.put("ANALYTICS_EVENTS" + env + "_URL", baseUrl + "/v3.0");
            m.put("ANALYTICS_AUTH" + env + "_URL", baseUrl + "/v1.0");
            m.put("ENGAGEMENT" + env + "_URL", baseUrl);
        }
        m.put("REWARDED_VISIT_URL", baseUrl + "/adconvertrv.php?");
        m.put("REWARDED_VISIT_DEV_URL", baseUrl + "/~dev/adconvertrv.php?");
        m.put("DEVICE_LOCATIONS_URL_FORMAT", baseUrl + "/v3.0/device-locations");
        m.put("BUNDLE_KEYS_URL_FORMAT", baseUrl + "/v3.0/keys");
        m.put("BUILDING_BUNDLE_URL_FORMAT", baseUrl + "/location-provider-bundles/live/{buildingId}/building.bndl");
        m.put("POI_TYPE_ICON_URL_FORMAT", baseUrl + "/icons/%1$s/%2$d/%3$s.png");
        return m;
    }

    // ---- what tests read or set ----

    /** The code last "sent by SMS" by POST login. */
    public String lastSmsCode() {
        return campaign.lastSmsCode();
    }

    public String profileUuidForPhone(String phone) {
        return campaign.profileUuidForPhone(phone);
    }

    /** The profile as GET profile answers it, or null. */
    public JsonObject profile(String profileUuid) {
        return campaign.profile(profileUuid);
    }

    public long profilePoints(String profileUuid) {
        return campaign.points(profileUuid);
    }

    /** Signs a profile up for an event (one of the seed's events or pastEvents), checked in or not. */
    public void signUp(String profileUuid, String eventUuid, boolean checkedIn) {
        campaign.signUp(profileUuid, eventUuid, checkedIn);
    }

    /** Credits (or, when negative, debits) a profile's current points, as an earned award would. */
    public void addPoints(String profileUuid, long amount) {
        campaign.addPoints(profileUuid, amount);
    }

    /** The rewards a profile redeemed: {uuid, reward, points, date, event_uuid?} */
    public List<JsonObject> redemptions(String profileUuid) {
        return campaign.redemptions(profileUuid);
    }

    /** The entries sent to a form, each with its uuid, created_at and profile_uuid. */
    public List<JsonObject> formEntries(String formUuid) {
        return campaign.formEntries(formUuid);
    }

    /** An event as seeded (times as hours from the server's start: startsInHours), or null. */
    public JsonObject event(String eventUuid) {
        return campaign.event(eventUuid);
    }

    /** Replaces an event (same uuid, same place in the list) or adds one; restore with the old copy. */
    public void putEvent(JsonObject event) {
        campaign.putEvent(event);
    }

    /** Adds a news item in the seed's form (uuid, type, hoursAgo, title, ...) to both news feeds. */
    public void addNews(JsonObject item) {
        campaign.addNews(item);
    }

    public void removeNews(String uuid) {
        campaign.removeNews(uuid);
    }

    /** The analytics batches accepted, each as sent plus the client_id of its token. */
    public List<JsonObject> analyticsBatches() {
        return analytics.batches();
    }

    /** How many analytics tokens authApp has issued. */
    public int analyticsTokensIssued() {
        return analytics.tokensIssued();
    }

    /** Every engagement event accepted, as sent plus the appId that signed it. */
    public List<JsonObject> engagementEvents() {
        return engagement.events();
    }

    public Map<String, String> profileAttributes(String deviceId) {
        return engagement.attributes(deviceId);
    }

    public String deviceRegKey(String deviceId) {
        return engagement.regKey(deviceId);
    }

    /** The query strings of the rewarded-visit conversions received. */
    public List<String> rewardedVisits() {
        return engagement.rewardedVisits();
    }

    public int bundleDownloads() {
        return mapping.bundleDownloads();
    }

    public int bundleNotModifiedAnswers() {
        return mapping.notModified();
    }

    public String bundleSecretKey() {
        return mapping.bundleSecretKey();
    }

    public List<JsonObject> sharedLocations() {
        return mapping.sharedLocations();
    }

    /** Changes the forceUpgrade section that the configuration plists carry from now on. */
    public void setForceUpgrade(boolean enabled, String minimumVersion) {
        config.setForceUpgrade(enabled, minimumVersion);
    }
}
