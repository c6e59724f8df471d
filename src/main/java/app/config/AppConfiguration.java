package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.provider.AppNameProvider;
import j.PlistException;
import j.PlistParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Application configuration object.
 */
public class AppConfiguration implements Parcelable {
	
	/**
	 * Top-level keys; getSection expects entries such as "metadata" or "forceUpgrade" to be
	 * HashMaps.
	 */
	private HashMap<String, Object> values;
	
	/**
	 * Constructs a new PWAppConfiguration.
	 * @param conf the configuration values.
	 */
	public AppConfiguration(Map<String, Object> conf) {
		// Copies the caller's map so later changes to it don't reach this object; a null map
		// throws NullPointerException.
		values = new HashMap<String, Object>(conf);
	}

	public AppConfiguration(Parcel source) {
		Bundle bundle = source.readBundle();
		
		// Reads the map that writeToParcel stores under "config"; the two keys must match.
		values = (HashMap<String, Object>) bundle.getSerializable("config");
	}

	/**
	 * Loads the configuration using the default naming scheme.
	 * @param context the Context to use to load the file.
	 * @return the configuration, or null if it could not be loaded.
	 */
	public static AppConfiguration load(Context context) {
		AppConfiguration config = null;

		BufferedReader reader = null;
		
		// Any read or parse failure is logged and leaves config null, so callers can fall back
		// instead of crashing.
		try {
			// The asset is named after the package, e.g. "com.example.app.plist" for package
			// com.example.app.
			InputStream is = context.getAssets().open(context.getPackageName() + ".plist");
			reader = new BufferedReader(new InputStreamReader(is));
			
			StringBuilder buffer = new StringBuilder();
			
			String line;
			// readLine drops line terminators and lines are appended directly, so the parser gets
			// the file as one line.
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			
			config = new AppConfiguration(PlistParser.parse(buffer.toString()));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (PlistException e) {
			e.printStackTrace();
		} finally {
			// reader stays null if open() threw, so there is nothing to close.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return config;
	}
	
	/**
	 * Loads a configuration using the specified suffix.
	 * @param context the Context to use to load the configuration.
	 * @param suffix the suffix for the configuration.
	 * @return the loaded configuration, or null if no matching configuration was found.
	 */
	public static AppConfiguration loadForSuffix(Context context, String suffix) {
		// A null or empty suffix reads the plain key "config"; otherwise the key is e.g.
		// "configprod".
		if (TextUtils.isEmpty(suffix)) {
			suffix = "";
		}
		
		final String CONFIG_NAME = "config";

		// Same preferences file and key scheme as save(); change both together.
		SharedPreferences prefs = context.getSharedPreferences("PWAppKitPrefs", Context.MODE_PRIVATE);
		String config = prefs.getString(CONFIG_NAME + suffix, null);
		
		AppConfiguration result = null;
		
		// A missing key yields null without parsing, and so does a stored value that fails to
		// parse.
		if (config != null) {
			try {
				result = new AppConfiguration(PlistParser.parse(config));
			} catch (PlistException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * An absent section returns null; a non-map value throws ClassCastException, caught here to
	 * give an empty map.
	 */
	private HashMap<String, Object> getSection(String section) {
		try {
			return (HashMap<String, Object>) this.values.get(section);
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}
	
	/**
	 * Returns the advanced properties section.
	 * @return the advanced properties section.
	 */
	public HashMap<String, Object> getAdvanced() {
		return getSection("advanced");
	}
	
	/**
	 * Returns the minimum version specified.
	 * @return the minimum version specified.
	 */
	public String getMinimumVersion() {
		try {
			// A missing section or key, or a non-string value, all end in null.
			return (String) this.getSection("forceUpgrade").get("minimumVersion");
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns the store URL specified.
	 * @return the store URL specified.
	 */
	public String getStoreUrl() {
		try {
			return (String) this.getSection("metadata").get("storeURL");
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns true if force upgrade is enabled.
	 * @return true if force upgrade is enabled.
	 */
	public boolean isForceUpgradeEnabled() {
		try {
			// Unboxing a missing value throws NullPointerException, so an absent or non-boolean
			// "enabled" reads as false.
			return (Boolean) this.getSection("forceUpgrade").get("enabled");
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return "PWAppConfiguration [" + this.values + "]";
	}
	
	/**
	 * Stores the configuration using the given suffix.
	 * @param context the Context to use to save the configuration.
	 * @param values the configuration Map.
	 * @param suffix the suffix for the configuration.
	 */
	public static void save(Context context, Map<String, Object> values, String suffix) {
		// Uses the same key as loadForSuffix, so a null or empty suffix overwrites the plain
		// "config" entry.
		String plist = PlistParser.write(values);
		
		if (TextUtils.isEmpty(suffix)) {
			suffix = "";
		}
		
		final String CONFIG_NAME = "config";
		
		SharedPreferences prefs = context.getSharedPreferences("PWAppKitPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(CONFIG_NAME + suffix, plist);
		
		// commit() writes synchronously, so a loadForSuffix right after save sees the new value.
		editor.commit();
	}

	/**
	 * Creates the default configuration for the current application.
	 * @param context the Context to use to construct the configuration.
	 * @return the default configuration.
	 */
	public static AppConfiguration createDefault(Context context) {
		// Only metadata is filled; with no forceUpgrade section, isForceUpgradeEnabled() is false
		// for this default.
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		
		metadata.put("appName", AppNameProvider.get(context));
		metadata.put("appIdentifier", context.getPackageName());
		
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("metadata", metadata);
		
		return new AppConfiguration(values);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		
		// HashMap is Serializable; nested values must be too for the bundle to write.
		bundle.putSerializable("config", this.values);
		
		dest.writeBundle(bundle);
	}
	
	public static final Parcelable.Creator<AppConfiguration> CREATOR = new Parcelable.Creator<AppConfiguration>() {
		@Override
		public AppConfiguration createFromParcel(Parcel source) {
			return new AppConfiguration(source);
		}

		@Override
		public AppConfiguration[] newArray(int size) {
			return new AppConfiguration[size];
		}
	};
}
