// Part of the replacement server, a stand-in for the servers the app calls: the remote app
// configuration, GET .../app-configuration/<package>-<store>-<env>.plist, answered as an XML plist
// (metadata, forceUpgrade, advanced) built from seed/config.json for the package, store and
// environment named in the path. Tests may change the force-upgrade section.
package replacement.server;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers GET package-store-environment.plist with an XML plist built per call from the seed: its
 * metadata plus package, environment and store link, the force-upgrade section, and the advanced
 * section with the environment's overrides on top. setForceUpgrade edits the kept force-upgrade
 * copy that later answers send. Other methods, names and packages get 404.
 */
final class AppConfigService {
    private static final Pattern FILE = Pattern.compile("(.+)-(android|amazon)-(dev|stage|prod)\\.plist");

    private final JsonObject seed;
    private final JsonObject forceUpgrade;

    AppConfigService(JsonObject seed) {
        this.seed = seed;
        this.forceUpgrade = seed.getAsJsonObject("forceUpgrade").deepCopy();
    }

    synchronized void handle(Http h, String file) throws IOException {
        Matcher m = FILE.matcher(file);
        if (!h.method.equals("GET") || !m.matches() || !Http.contains(seed.getAsJsonArray("packages"), m.group(1))) {
            h.text(404, "text/plain", "No configuration " + file);
            return;
        }
        String pkg = m.group(1), store = m.group(2), env = m.group(3);
        JsonObject config = new JsonObject();
        JsonObject metadata = seed.getAsJsonObject("metadata").deepCopy();
        metadata.addProperty("appIdentifier", pkg);
        metadata.addProperty("environment", env);
        metadata.addProperty("storeURL", seed.getAsJsonObject("storeUrls").get(store).getAsString() + pkg);
        config.add("metadata", metadata);
        config.add("forceUpgrade", forceUpgrade.deepCopy());
        JsonObject advanced = seed.getAsJsonObject("advanced").deepCopy();
        JsonObject overrides = seed.getAsJsonObject("environments").getAsJsonObject(env);
        if (overrides != null) for (Map.Entry<String, JsonElement> e : overrides.entrySet()) advanced.add(e.getKey(), e.getValue());
        config.add("advanced", advanced);
        h.text(200, "application/x-plist; charset=utf-8", toPlist(config).toXMLPropertyList());
    }

    synchronized void setForceUpgrade(boolean enabled, String minimumVersion) {
        forceUpgrade.addProperty("enabled", enabled);
        forceUpgrade.addProperty("minimumVersion", minimumVersion);
    }

    private static NSObject toPlist(JsonElement e) {
        if (e.isJsonObject()) {
            NSDictionary dict = new NSDictionary();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) dict.put(entry.getKey(), toPlist(entry.getValue()));
            return dict;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            NSArray array = new NSArray(a.size());
            for (int i = 0; i < a.size(); i++) array.setValue(i, toPlist(a.get(i)));
            return array;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return new NSNumber(p.getAsBoolean());
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) ? new NSNumber(p.getAsLong()) : new NSNumber(d);
        }
        return new NSString(p.getAsString());
    }
}
