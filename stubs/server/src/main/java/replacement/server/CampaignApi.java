// Part of the replacement server, a stand-in for the servers the app calls: the campaign API
// (base .../api/v0/: phone login with a one-time code "sent by SMS", profile, points and rewards,
// events with signup and check-in, forms and their entries, the JSON news feed) and the XML news
// feed (.../feed/news-xml). Profiles, codes, signups and entries live in memory, started from
// seed/campaign.json; every answer is computed from the request and that state.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves the campaign routes behind a shared API token check. Login, the event list and the JSON
 * news are open; every other route needs a profile bearer token from login that logout has not
 * revoked and that Tokens.verify accepts. All state is in memory under this object's lock:
 * profiles with their signups and redemptions, pending codes, events, form entries and the seed's
 * news list. It is lost when the server stops. Seed times are hours from the server's start hour
 * and become dates on each answer. The test methods at the end read or change that same state.
 */
final class CampaignApi {
    /** The API's own date-time text, read by the app as UTC. */
    private static final DateTimeFormatter API_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter XML_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter DOORS = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Tokens tokens;
    private final JsonObject seed;
    private final Set<String> apiTokens = new HashSet<>();
    private final long tokenLifetime;
    /** Times in the seed are hours from this instant: the server's start, to the hour. */
    private final Instant base = Instant.now().truncatedTo(ChronoUnit.HOURS);

    private final Map<String, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, String[]> pendingCodes = new LinkedHashMap<>();
    private final Set<String> revokedTokens = new HashSet<>();
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final Map<String, JsonObject> pastEvents = new LinkedHashMap<>();
    private final Map<String, JsonObject> forms = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> entries = new LinkedHashMap<>();
    private String lastSmsCode;

    static final class Profile {
        final JsonObject data;
        final Map<String, JsonObject> signups = new LinkedHashMap<>();
        final List<JsonObject> redemptions = new ArrayList<>();

        Profile(JsonObject data) {
            this.data = data;
        }

        String uuid() {
            return data.get("uuid").getAsString();
        }

        JsonObject points() {
            return data.getAsJsonObject("points");
        }

        long current() {
            return points().get("current").getAsLong();
        }

        void addPoints(long amount) {
            points().addProperty("current", current() + amount);
            if (amount > 0) points().addProperty("alltime", points().get("alltime").getAsLong() + amount);
        }
    }

    CampaignApi(JsonObject seed, Tokens tokens) {
        this.seed = seed;
        this.tokens = tokens;
        this.tokenLifetime = seed.get("tokenLifetimeSeconds").getAsLong();
        for (JsonElement t : seed.getAsJsonArray("apiTokens")) apiTokens.add(t.getAsString());
        for (JsonElement e : seed.getAsJsonArray("events")) events.put(str(e.getAsJsonObject(), "uuid"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("pastEvents")) pastEvents.put(str(e.getAsJsonObject(), "uuid"), e.getAsJsonObject());
        for (JsonElement f : seed.getAsJsonArray("forms")) {
            forms.put(str(f.getAsJsonObject(), "uuid"), f.getAsJsonObject());
            entries.put(str(f.getAsJsonObject(), "uuid"), new ArrayList<>());
        }
        for (JsonElement p : seed.getAsJsonArray("profiles")) {
            JsonObject data = p.getAsJsonObject().deepCopy();
            JsonArray signups = data.has("signups") ? data.remove("signups").getAsJsonArray() : new JsonArray();
            Profile profile = new Profile(data);
            for (JsonElement s : signups) {
                String eventUuid = str(s.getAsJsonObject(), "event_uuid");
                JsonObject signup = newSignup(eventUuid);
                signup.addProperty("checked_in", s.getAsJsonObject().get("checked_in").getAsBoolean());
                profile.signups.put(eventUuid, signup);
            }
            profiles.put(profile.uuid(), profile);
        }
    }

    synchronized void handle(Http h, String route) throws IOException {
        String token = h.query.get("api_token");
        if (token == null || !apiTokens.contains(token)) {
            h.json(401, Http.obj("message", "Invalid API token."));
            return;
        }
        String[] parts = route.split("/");
        String m = h.method;
        if (route.equals("login") && m.equals("POST")) { login(h); return; }
        if (route.equals("events") && m.equals("GET")) { h.json(200, eventList()); return; }
        if (route.equals("newsfeed") && m.equals("GET")) { h.json(200, Http.obj("data", newsItems(false))); return; }

        // everything else is for a signed-in profile
        Profile profile = profileFor(h);
        if (profile == null) {
            h.json(401, Http.obj("message", "Unauthenticated."));
            return;
        }
        if (route.equals("profile") && m.equals("GET")) h.json(200, profileJson(profile));
        else if (route.equals("profile") && m.equals("POST")) updateProfile(h, profile);
        else if (route.equals("logout") && m.equals("POST")) {
            revokedTokens.add(h.bearer());
            h.json(200, Http.obj("message", "Successfully logged out"));
        } else if (route.equals("profile/points") && m.equals("POST")) attributePoints(h, profile);
        else if (route.equals("profile/redeem") && m.equals("POST")) redeem(h, profile);
        else if (route.equals("forms") && m.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject f : forms.values()) list.add(Http.obj("uuid", str(f, "uuid"), "title", str(f, "title")));
            h.json(200, list);
        } else if (parts.length == 3 && parts[0].equals("events") && (parts[2].equals("signup") || parts[2].equals("checkin"))) {
            eventAction(h, profile, parts[1], parts[2]);
        } else if (parts.length == 3 && parts[0].equals("forms") && parts[2].equals("entries")) {
            formEntries(h, profile, parts[1]);
        } else {
            h.json(404, Http.obj("message", "Not found."));
        }
    }

    // ---- login ----

    /** Ten digits of a US number, or null when the text is no such number. */
    static String normalizePhone(String phone) {
        if (phone == null) return null;
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && digits.startsWith("1")) digits = digits.substring(1);
        if (digits.length() != 10 || digits.charAt(0) < '2' || digits.charAt(3) < '2') return null;
        return digits;
    }

    private void login(Http h) throws IOException {
        JsonObject body = h.jsonBody();
        String phone = normalizePhone(body == null ? null : str(body, "phone"));
        boolean verify = body != null && body.has("code");
        if (phone == null) {
            JsonObject answer = errorsAnswer("phone", "The phone must be a valid US phone number.");
            if (verify) answer.addProperty("error", "The phone must be a valid US phone number.");
            h.json(422, answer);
            return;
        }
        if (!verify) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            pendingCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
            lastSmsCode = code;
            // No SMS goes out here. The code is only written to the server log and kept for
            // lastSmsCode(), so a test or a person reading the log must supply it.
            ReplacementServer.log("SMS to +1" + phone + ": your verification code is " + code
                    + " (send " + (body.has("resend_number") ? body.get("resend_number").getAsInt() : 0) + ")");
            h.json(200, Http.obj("success", true));
            return;
        }
        String[] pending = pendingCodes.get(phone);
        String code = str(body, "code");
        if (pending == null || Long.parseLong(pending[1]) < System.currentTimeMillis() || !pending[0].equals(code)) {
            h.json(422, Http.obj("success", false, "error", "The verification code is invalid or has expired."));
            return;
        }
        pendingCodes.remove(phone);
        Profile profile = profileByPhone(phone);
        boolean isNew = profile == null;
        if (isNew) {
            JsonObject data = Http.obj("uuid", UUID.randomUUID().toString(), "phone", phone,
                    "platform", str(body, "platform"), "verified_phone", true, "verified_email", false, "volunteer", false);
            data.add("points", Http.obj("current", 0, "alltime", 0, "pending", 0));
            profile = new Profile(data);
            profiles.put(profile.uuid(), profile);
        }
        if (body.has("metadata")) profile.data.add("device", body.get("metadata"));
        String accessToken = tokens.issue(Http.obj("sub", profile.uuid(), "scope", "profile"), tokenLifetime);
        h.json(200, Http.obj("access_token", accessToken, "token_type", "Bearer", "expires_in", tokenLifetime,
                "profile_uuid", profile.uuid(), "new", isNew, "success", true));
    }

    private Profile profileByPhone(String phone) {
        for (Profile p : profiles.values()) {
            if (phone.equals(normalizePhone(str(p.data, "phone")))) return p;
        }
        return null;
    }

    private Profile profileFor(Http h) {
        String token = h.bearer();
        if (token == null || revokedTokens.contains(token)) return null;
        JsonObject claims = tokens.verify(token);
        if (claims == null || !"profile".equals(str(claims, "scope"))) return null;
        return profiles.get(str(claims, "sub"));
    }

    // ---- profile ----

    private JsonObject profileJson(Profile p) {
        JsonObject out = p.data.deepCopy();
        out.remove("device");
        String first = str(p.data, "first_name");
        String last = str(p.data, "last_name");
        out.addProperty("full_name", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        // which rewards the profile's current points can pay for
        JsonObject rewards = new JsonObject();
        for (Map.Entry<String, JsonElement> cost : seed.getAsJsonObject("rewardCosts").entrySet()) {
            rewards.addProperty(cost.getKey(), p.current() >= cost.getValue().getAsLong());
        }
        out.add("rewards", rewards);
        JsonArray list = new JsonArray();
        for (JsonObject signup : p.signups.values()) {
            JsonObject event = events.getOrDefault(str(signup, "event_uuid"), pastEvents.get(str(signup, "event_uuid")));
            JsonObject e = signup.deepCopy();
            e.remove("checkin_points");
            JsonArray eventRewards = new JsonArray();
            JsonArray available = new JsonArray();
            for (JsonObject r : p.redemptions) {
                if (str(signup, "event_uuid").equals(str(r, "event_uuid"))) {
                    eventRewards.add(Http.obj("points", r.get("points"), "reward", str(r, "reward"), "date", str(r, "date"), "pending", true));
                }
            }
            for (JsonElement offered : event.getAsJsonArray("rewards")) {
                boolean taken = false;
                for (JsonElement r : eventRewards) taken |= offered.getAsString().equals(str(r.getAsJsonObject(), "reward"));
                if (!taken) available.add(offered);
            }
            e.add("rewards", eventRewards);
            e.add("rewards_available", available);
            e.addProperty("event_name", str(event, "label"));
            e.addProperty("event_date", API_DATE.format(startOf(event)));
            e.addProperty("ticket_color", str(event, "color"));
            e.addProperty("category", str(event, "category"));
            list.add(e);
        }
        out.add("events", list);
        return out;
    }

    private void updateProfile(Http h, Profile p) throws IOException {
        JsonObject body = h.jsonBody();
        if (body == null) {
            h.json(400, Http.obj("message", "The body must be JSON."));
            return;
        }
        JsonObject errors = new JsonObject();
        String zip = str(body, "zip");
        String email = str(body, "email");
        if (isBlank(str(body, "first_name"))) errors.add("first_name", Http.messages("The first name is required."));
        if (isBlank(str(body, "last_name"))) errors.add("last_name", Http.messages("The last name is required."));
        if (zip == null || !zip.matches("\\d{5}(-\\d{4})?")) errors.add("zip", Http.messages("The zip must be a valid US zip code."));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.add("email", Http.messages("The email must be a valid email address."));
        if (errors.size() > 0) {
            JsonObject answer = Http.obj("message", "The given data was invalid.");
            answer.add("errors", errors);
            h.json(422, answer);
            return;
        }
        for (String key : new String[]{"first_name", "last_name", "address", "zip", "email"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) p.data.add(key, body.get(key));
        }
        JsonObject zips = seed.getAsJsonObject("zipCodes");
        if (zips.has(zip.substring(0, 5))) {
            JsonObject place = zips.getAsJsonObject(zip.substring(0, 5));
            p.data.add("city", place.get("city"));
            p.data.add("state", place.get("state"));
        }
        if (body.has("metadata")) p.data.add("metadata", body.get("metadata"));
        h.json(200, profileJson(p));
    }

    private void attributePoints(Http h, Profile p) throws IOException {
        JsonObject body = h.jsonBody();
        String action = body == null ? null : str(body, "action");
        JsonObject perAction = seed.getAsJsonObject("pointsPerAction");
        if (action == null || !perAction.has(action)) {
            h.json(422, Http.obj("success", false, "message", "Unknown action."));
            return;
        }
        long amount = perAction.get(action).getAsLong();
        Profile receiver = p;
        if (action.equals("app_install")) {
            // an install is credited to the profile that referred it, never to the new profile
            receiver = profiles.get(str(body, "profile_uuid"));
            if (receiver == null || receiver == p) {
                h.json(422, Http.obj("success", false, "message", "Unknown referring profile."));
                return;
            }
        }
        receiver.addPoints(amount);
        ReplacementServer.log("points: " + action + " +" + amount + " to " + receiver.uuid());
        JsonObject points = p.points().deepCopy();
        points.addProperty("awarded", amount);
        h.json(200, Http.obj("success", true, "points", points));
    }

    private void redeem(Http h, Profile p) throws IOException {
        JsonObject body = h.jsonBody();
        String reward = body == null ? null : str(body, "reward");
        JsonObject costs = seed.getAsJsonObject("rewardCosts");
        if (reward == null || !costs.has(reward)) {
            h.json(422, Http.obj("success", false, "status", "unknown_reward", "points", p.points()));
            return;
        }
        long cost = costs.get(reward).getAsLong();
        String eventUuid = str(body, "event_uuid");
        boolean forEvent = !reward.equals("gift_card");
        if (forEvent) {
            JsonObject event = eventUuid == null ? null : events.get(eventUuid);
            String problem = null;
            if (event == null || !p.signups.containsKey(eventUuid)) problem = "not_registered";
            else if (!Http.contains(event.getAsJsonArray("rewards"), reward)) problem = "not_offered";
            else if (reward.equals("vip_upgrade") && vipsLeft(event) <= 0) problem = "sold_out";
            else for (JsonObject r : p.redemptions) {
                if (reward.equals(str(r, "reward")) && eventUuid.equals(str(r, "event_uuid"))) problem = "already_requested";
            }
            if (problem != null) {
                h.json(422, Http.obj("success", false, "status", problem, "points", p.points()));
                return;
            }
        }
        if (p.current() < cost) {
            h.json(422, Http.obj("success", false, "status", "insufficient_points", "points", p.points()));
            return;
        }
        p.addPoints(-cost);
        JsonObject redemption = Http.obj("uuid", UUID.randomUUID().toString(), "reward", reward, "points", cost,
                "date", API_DATE.format(Instant.now()));
        if (forEvent) {
            redemption.addProperty("event_uuid", eventUuid);
            String flag = reward.equals("vip_upgrade") ? "vip_requested" : "picture_with_potus_requested";
            p.signups.get(eventUuid).addProperty(flag, true);
        }
        p.redemptions.add(redemption);
        ReplacementServer.log("redeem: " + reward + " -" + cost + " by " + p.uuid());
        h.json(200, Http.obj("success", true, "status", "pending", "uuid", str(redemption, "uuid"), "points", p.points()));
    }

    // ---- events ----

    private ZonedDateTime startOf(JsonObject event) {
        return base.plus(event.get("startsInHours").getAsLong(), ChronoUnit.HOURS).atZone(ZoneId.of(str(event, "timezone")));
    }

    private long vipsLeft(JsonObject event) {
        long left = event.get("vips").getAsLong();
        for (Profile p : profiles.values()) {
            for (JsonObject r : p.redemptions) {
                if ("vip_upgrade".equals(str(r, "reward")) && str(event, "uuid").equals(str(r, "event_uuid"))) left--;
            }
        }
        return left;
    }

    private JsonArray eventList() {
        JsonArray list = new JsonArray();
        for (JsonObject event : events.values()) {
            ZonedDateTime start = startOf(event);
            JsonObject e = event.deepCopy();
            for (String internal : new String[]{"startsInHours", "doorsOpenMinutesBefore", "vips"}) e.remove(internal);
            e.addProperty("starts_at", start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            e.addProperty("created_at", API_DATE.format(base.minus(14, ChronoUnit.DAYS)));
            e.addProperty("doors_open", event.has("doorsOpenMinutesBefore")
                    ? start.minusMinutes(event.get("doorsOpenMinutesBefore").getAsLong()).format(DOORS) : "");
            e.addProperty("vips_left", vipsLeft(event));
            if (event.has("video")) {
                JsonObject video = event.getAsJsonObject("video").deepCopy();
                video.remove("startsInHours");
                video.addProperty("starts_at", base.plus(event.getAsJsonObject("video").get("startsInHours").getAsLong(), ChronoUnit.HOURS)
                        .atZone(start.getZone()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
                e.add("video", video);
            }
            list.add(e);
        }
        return list;
    }

    private JsonObject newSignup(String eventUuid) {
        String signupUuid = UUID.randomUUID().toString();
        // a CODE_128 ticket number taken from the signup id
        String barcode = String.format("%012d", Long.parseLong(signupUuid.replace("-", "").substring(0, 12), 16) % 1_000_000_000_000L);
        return Http.obj("event_uuid", eventUuid, "signup_uuid", signupUuid, "checked_in", false,
                "vip_requested", false, "vip_status", false, "picture_with_potus_requested", false,
                "picture_with_potus_status", false, "barcode", barcode);
    }

    private void eventAction(Http h, Profile p, String eventUuid, String what) throws IOException {
        JsonObject event = events.get(eventUuid);
        if (event == null) {
            h.json(404, errorsAnswer("event", "The event does not exist."));
            return;
        }
        JsonObject signup = p.signups.get(eventUuid);
        boolean signupPath = what.equals("signup");
        if (h.method.equals("POST") && signupPath) {
            if (!event.get("signups_enabled").getAsBoolean()) {
                h.json(422, errorsAnswer("event", "Registration for this event is closed."));
            } else if (signup != null) {
                h.json(422, errorsAnswer("event", "You are already registered for this event."));
            } else {
                signup = newSignup(eventUuid);
                p.signups.put(eventUuid, signup);
                ReplacementServer.log("signup: " + p.uuid() + " for " + eventUuid);
                h.json(200, Http.obj("uuid", str(signup, "signup_uuid"), "tickets", 1,
                        "confirmed_phone", p.data.has("verified_phone") && p.data.get("verified_phone").getAsBoolean(),
                        "confirmed_email", p.data.has("verified_email") && p.data.get("verified_email").getAsBoolean()));
            }
        } else if (h.method.equals("DELETE") && signupPath) {
            if (signup == null) {
                h.json(422, errorsAnswer("event", "You are not registered for this event."));
            } else {
                p.signups.remove(eventUuid);
                if (signup.has("checkin_points")) p.addPoints(-signup.get("checkin_points").getAsLong());
                h.json(200, Http.obj("success", true, "message", "Your registration was cancelled."));
            }
        } else if (h.method.equals("POST")) {
            if (signup == null) {
                h.json(422, errorsAnswer("event", "You must register for this event before checking in."));
            } else if (signup.get("checked_in").getAsBoolean()) {
                h.json(422, errorsAnswer("event", "You are already checked in."));
            } else {
                long award = seed.get("checkinPoints").getAsLong();
                signup.addProperty("checked_in", true);
                signup.addProperty("checkin_points", award);
                p.addPoints(award);
                ReplacementServer.log("checkin: " + p.uuid() + " at " + eventUuid + " +" + award);
                h.json(200, Http.obj("uuid", str(signup, "signup_uuid"), "checked_in", true));
            }
        } else if (h.method.equals("DELETE")) {
            if (signup == null || !signup.get("checked_in").getAsBoolean()) {
                h.json(422, errorsAnswer("event", "You are not checked in."));
            } else {
                signup.addProperty("checked_in", false);
                if (signup.has("checkin_points")) p.addPoints(-signup.remove("checkin_points").getAsLong());
                h.json(200, Http.obj("success", true, "signup_uuid", str(signup, "signup_uuid"), "checked_in", false));
            }
        } else {
            h.json(405, Http.obj("message", "Method not allowed."));
        }
    }

    private static JsonObject errorsAnswer(String field, String message) {
        JsonObject answer = Http.obj("success", false);
        answer.add("errors", Http.errors(field, message));
        return answer;
    }

    // ---- forms ----

    private void formEntries(Http h, Profile p, String formUuid) throws IOException {
        JsonObject form = forms.get(formUuid);
        if (form == null) {
            h.json(404, errorsAnswer("form", "The form does not exist."));
            return;
        }
        List<JsonObject> list = entries.get(formUuid);
        if (h.method.equals("GET")) {
            JsonArray data = new JsonArray();
            JsonArray engaged = new JsonArray();
            for (JsonObject entry : list) {
                if (!p.uuid().equals(str(entry, "profile_uuid"))) continue;
                data.add(Http.obj("uuid", str(entry, "uuid"), "created_at", str(entry, "created_at")));
                if (entry.has("engage")) {
                    for (JsonElement role : entry.getAsJsonArray("engage")) if (!engaged.contains(role)) engaged.add(role);
                }
            }
            JsonObject answer = Http.obj("data", data);
            answer.add("x-engage", engaged);
            h.json(200, answer);
            return;
        }
        if (!h.method.equals("POST")) {
            h.json(405, Http.obj("message", "Method not allowed."));
            return;
        }
        JsonObject body = h.jsonBody();
        if (body == null) body = new JsonObject();
        JsonObject errors = new JsonObject();
        for (JsonElement field : form.getAsJsonArray("required")) {
            JsonElement v = body.get(field.getAsString());
            boolean missing = v == null || v.isJsonNull() || (v.isJsonPrimitive() && v.getAsString().trim().isEmpty())
                    || (v.isJsonArray() && v.getAsJsonArray().size() == 0);
            if (missing) errors.add(field.getAsString(), Http.messages("The " + field.getAsString() + " field is required."));
        }
        if (form.has("options") && body.has("engage") && body.get("engage").isJsonArray()) {
            for (JsonElement role : body.getAsJsonArray("engage")) {
                if (!Http.contains(form.getAsJsonArray("options"), role.getAsString())) {
                    errors.add("engage", Http.messages("The selected engage option is invalid."));
                }
            }
        }
        if (errors.size() > 0) {
            JsonObject answer = Http.obj("success", false);
            answer.add("errors", errors);
            h.json(422, answer);
            return;
        }
        JsonObject entry = body.deepCopy();
        entry.addProperty("uuid", UUID.randomUUID().toString());
        entry.addProperty("created_at", API_DATE.format(Instant.now()));
        entry.addProperty("profile_uuid", p.uuid());
        list.add(entry);
        if ("volunteer".equals(str(form, "type"))) {
            p.data.addProperty("volunteer", true);
            if (body.has("address")) p.data.add("address", body.get("address"));
            if (body.has("city")) p.data.add("city", body.get("city"));
        }
        ReplacementServer.log("form entry: " + str(form, "title") + " from " + p.uuid());
        h.json(200, Http.obj("success", true, "uuid", str(entry, "uuid")));
    }

    // ---- news ----

    private JsonArray newsItems(boolean forXml) {
        JsonArray list = new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement n : seed.getAsJsonArray("news")) items.add(n.getAsJsonObject());
        items.sort((a, b) -> Long.compare(a.get("hoursAgo").getAsLong(), b.get("hoursAgo").getAsLong()));
        for (JsonObject n : items) {
            if (forXml && !(str(n, "type").equals("news") || str(n, "type").equals("videos"))) continue;
            JsonObject item = n.deepCopy();
            item.remove("hoursAgo");
            Instant date = base.minus(n.get("hoursAgo").getAsLong(), ChronoUnit.HOURS);
            item.addProperty("date", forXml ? XML_DATE.format(date) : API_DATE.format(date));
            list.add(item);
        }
        return list;
    }

    synchronized void newsXml(Http h) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<entries>\n");
        for (JsonElement e : newsItems(true)) {
            JsonObject n = e.getAsJsonObject();
            JsonObject image = n.has("image") ? n.getAsJsonObject("image") : new JsonObject();
            JsonObject video = n.has("video") ? n.getAsJsonObject("video") : new JsonObject();
            xml.append("  <entry>\n");
            element(xml, "id", str(n, "uuid"));
            element(xml, "title", str(n, "title"));
            element(xml, "link", str(n, "url"));
            element(xml, "date", str(n, "date"));
            element(xml, "type", str(n, "type"));
            element(xml, "category", str(n, "category"));
            element(xml, "body", str(n, "body"));
            element(xml, "image_url", str(image, "url"));
            element(xml, "video_id", str(video, "id"));
            element(xml, "video_embed", str(video, "embed"));
            xml.append("  </entry>\n");
        }
        xml.append("</entries>\n");
        h.text(200, "application/xml; charset=utf-8", xml.toString());
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (value == null) return;
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append("    <").append(name).append('>').append(escaped).append("</").append(name).append(">\n");
    }

    // ---- helpers and what tests read ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    synchronized String profileUuidForPhone(String phone) {
        String normalized = normalizePhone(phone);
        Profile p = normalized == null ? null : profileByPhone(normalized);
        return p == null ? null : p.uuid();
    }

    synchronized JsonObject profile(String uuid) {
        Profile p = profiles.get(uuid);
        return p == null ? null : profileJson(p);
    }

    synchronized long points(String uuid) {
        Profile p = profiles.get(uuid);
        return p == null ? 0 : p.current();
    }

    /** Signs a profile up for an event, upcoming or past, as if it had registered (and checked in). */
    synchronized void signUp(String profileUuid, String eventUuid, boolean checkedIn) {
        JsonObject signup = newSignup(eventUuid);
        signup.addProperty("checked_in", checkedIn);
        profiles.get(profileUuid).signups.put(eventUuid, signup);
    }

    synchronized void addPoints(String profileUuid, long amount) {
        profiles.get(profileUuid).addPoints(amount);
    }

    synchronized List<JsonObject> redemptions(String uuid) {
        Profile p = profiles.get(uuid);
        return p == null ? List.of() : Http.copies(p.redemptions);
    }

    /** An event as seeded (times as hours from the server's start), or null. */
    synchronized JsonObject event(String uuid) {
        JsonObject e = events.get(uuid);
        return e == null ? null : e.deepCopy();
    }

    /** Replaces the event with the same uuid, keeping its place in the list, or adds it last. */
    synchronized void putEvent(JsonObject event) {
        events.put(str(event, "uuid"), event.deepCopy());
    }

    /** Adds a news item in the seed's form (hoursAgo instead of a date), or takes one away by uuid. */
    synchronized void addNews(JsonObject item) {
        seed.getAsJsonArray("news").add(item.deepCopy());
    }

    synchronized void removeNews(String uuid) {
        JsonArray news = seed.getAsJsonArray("news");
        for (int i = news.size() - 1; i >= 0; i--) {
            if (uuid.equals(str(news.get(i).getAsJsonObject(), "uuid"))) news.remove(i);
        }
    }

    synchronized List<JsonObject> formEntries(String formUuid) {
        return Http.copies(entries.getOrDefault(formUuid, List.of()));
    }
}
