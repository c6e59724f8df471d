/*
 * Downloads a plist document from a URL made of a build-configured base address plus app name,
 * version and language, and passes the text to j.PlistParser.parse. fetchConfig calls
 * buildConfigUrl, which builds the URL and fetches it through fetchUrl, which reads the body with
 * readStream. Failures are logged under the class name and come back as an empty or null string,
 * not as an exception.
 */
package app.resources.config;

import android.util.Log;

import j.PlistException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class ConfigFetcher {
    private String baseUrl = com.dravovo.americafirst.BuildConfig.APP_CONFIGURATION_URL;

    private String tag;

    public ConfigFetcher() {
        this.tag = ConfigFetcher.class.getName();
    }

    private String readStream(InputStream in) {
        try {
            BufferedInputStream is = new BufferedInputStream(in);
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            // readLine strips line terminators, so a multi-line body is joined with no newlines
            // between lines.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } catch (Exception e) {
            Log.e(tag, "Failed to get response from server.", e);
        }
        return null;
    }

    private String fetchUrl(String url) {
        InputStream in = null;
        HttpURLConnection con = null;
        try {
            Log.d(tag, "Sending  request to " + url);
            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            in = con.getInputStream();
            String response = readStream(in);
            return response;
        } catch (MalformedURLException e) {
            Log.e(tag, "Malformed URL Exception.", e);
        } catch (IOException e) {
            Log.e(tag, "IO Exception.", e);
        } catch (Exception e) {
            Log.e(tag, "Unknown exception.", e);
        }
        finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Each caught failure returns an empty string, while a read failure inside readStream
        // returns null through the try block.
        return "";
    }

    private String buildConfigUrl(String appName, String lang, String version) {
        String url = baseUrl;
        // No separator is added after baseUrl, so it must already end with one. For app "demo",
        // version "2.1" and lang "en", "demo-2.1-en.plist" is appended.
        url += appName + "-" + version + "-" + lang + ".plist";
        return fetchUrl(url);
    }

    /**
     * Returns null only when j.PlistParser.parse throws PlistException.
     */
    public Map<String, Object> fetchConfig(String appName, String lang, String version) {
        try {
            return j.PlistParser.parse(buildConfigUrl(appName, lang, version));
        } catch (PlistException e) {
            Log.e(tag, "Plist parse exception", e);
        }
        return null;
    }
}
