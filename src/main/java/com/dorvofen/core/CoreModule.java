package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.core.exception.CoreRuntimeException;

/**
 * Abstract module definition for various sdk modules
 */
public abstract class CoreModule {

    // persistence constants
    private static final String PREFS_NAME = String.valueOf("com.dorvofen.core.CoreModule!".hashCode());
    /**
     * These names are hash codes of fixed strings. String.hashCode is specified by the language,
     * so the names stay the same across runs.
     */
    private static final String VERSION_KEY = String.valueOf("com.dorvofen.core.CoreModule!_moduleVersion".hashCode());

    private String moduleName;

    private SharedModule core;

    private String moduleVersion;

    private String requiredCoreVersion;

    private CoreModuleManager moduleManager;

    private SharedModule.Environment configBuilder;

    /**
     * Creates a new instance
     *
     * @param moduleName          The module name.
     * @param moduleVersion       The module version
     * @param requiredCoreVersion The required core version
     * @param configBuilder       The config to be used
     */
    public CoreModule(String moduleName, String moduleVersion, String requiredCoreVersion, SharedModule.Environment configBuilder) {
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.requiredCoreVersion = requiredCoreVersion;
        this.configBuilder = configBuilder;
        // Only a strictly higher requirement fails. An equal, lower, null or blank requirement
        // passes, because compareVersions puts a blank value below any version.
        if (compareVersions(this.requiredCoreVersion, CoreVersion.VERSION) == 1) {
            throw new CoreRuntimeException("The MaaS module " + moduleName
                    + " requires MaaS Core version " + this.requiredCoreVersion + " but found version " + CoreVersion.VERSION);
        }
    }

    /**
     * Compares two numerical version codes. This would be the "number" part of the full version string.
     * eg. 1.1.2 or 0.15.6 ... any number of segments separated by '.' and not necessarily limited to 3
     *
     * @param versionCode     The left hand side of the comparison
     * @param otherVersionCode The right hand side of the comparison.
     * @return -1 for leftVersion < rightVersion
     *
     * 0 for leftVersion == rightVersion
     *
     * 1 for leftVersion > rightVersion
     */
    static int compareVersions(String versionCode, String otherVersionCode) {

        // A null or blank value sorts below any non-blank version, and two blank values compare
        // equal.
        if (versionCode == null || versionCode.trim().length() == 0) {
            if (otherVersionCode == null || otherVersionCode.trim().length() == 0) {
                return 0;
            } else {
                return -1;
            }
        } else if (otherVersionCode == null || otherVersionCode.trim().length() == 0) {
            return 1;
        }

        String[] leftVersions = versionCode.split("\\.");
        String[] rightVersions = otherVersionCode.split("\\.");

        int val = 0;
        for (String currentLeftStr : leftVersions) {
            // A segment that is not a number counts as -1 and so sorts below any numeric segment.
            // For example, "1.beta" is lower than "1.0".
            int currentLeft = -1;
            try {
                currentLeft = Integer.parseInt(currentLeftStr);
            } catch (NumberFormatException e) {
                // do nothing
            }

            int currentRight = -1;
            try {
                // A segment the right side lacks counts as 0, so "3.5.1" is above "3.5".
                currentRight = val < rightVersions.length ? Integer.parseInt(rightVersions[val]) : 0;
            } catch (NumberFormatException e) {
                // do nothing
            }

            // The first differing segment decides the result. Segments compare numerically, so
            // "1.10" vs "1.9" returns 1.
            if (currentLeft > currentRight) {
                return 1;
            } else if (currentLeft < currentRight) {
                return -1;
            } else {
                // if these are the same, we're not done yet
                val++;
            }
        }

        // A segment the left side lacks counts as 0, so "3.5" is below "3.5.1".
        for (; val < rightVersions.length; val++) {
            int currentRight = -1;
            try {
                currentRight = Integer.parseInt(rightVersions[val]);
            } catch (NumberFormatException e) {
                // do nothing
            }

            if (0 > currentRight) {
                return 1;
            } else if (0 < currentRight) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Returns null when nothing has been stored yet, which checkVersionUpdate treats as a first
     * run.
     */
    static String readStoredVersion(Context context) {

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(VERSION_KEY, null);
    }

    /**
     * Checks to see if the module version has been updated
     */
    static boolean[] checkVersionUpdate(Context c, String currentVersion) {

        // The old value must be read before the store below overwrites it; otherwise it would
        // always equal currentVersion.
        String storedVersion = readStoredVersion(c);

        // store the current version no matter what
        storeVersion(c, currentVersion);

        boolean isFirstRun = false;
        boolean isUpdated = false;

        // no stored version means it's a first run
        if (storedVersion == null) {
            // A first run also counts as an update.
            isFirstRun = true;
            isUpdated = true;
        }

        // no point in doing anything if we don't have a current version
        else if (currentVersion != null) {

            // strip out any suffix if exists; don't want suffixes messing with
            // numerical comparisons required to determine updates
            if (storedVersion.contains("-")) {
                // Anything from the first '-' onward is dropped, so "2.1.0-beta" becomes "2.1.0".
                storedVersion = storedVersion.substring(0, storedVersion.indexOf("-"));
            }

            if (currentVersion.contains("-")) {
                currentVersion = currentVersion.substring(0, currentVersion.indexOf("-"));
            }

            // Compared as whole versions: "3.5.1" after "3.5" is an update, "3.9" after "4.0" is not.
            if (compareVersions(currentVersion, storedVersion) == 1) {
                isUpdated = true;
                // This overwrites the raw string stored above with the suffix-stripped
                // version.
                storeVersion(c, currentVersion);
            }
        }

        // Index 0 is first run and index 1 is updated; callers read them by position.
        return new boolean[]{
                isFirstRun,
                isUpdated
        };
    }

    /**
     * Store the current version into a shared pref file
     */
    static void storeVersion(Context c, String currentVersion) {

        SharedPreferences preferences = c.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();

        e.putString(VERSION_KEY, currentVersion);
        // commit() writes synchronously, so the new version is persisted before the update check
        // goes on.
        e.commit();

    }

    /**
     * A callback to notify when activity was created.
     */
    protected void onActivityCreated(Activity activity) {
    }

    /**
     * Called when core finishes initializing
     */
    protected void onCoreInitialized(Context context, boolean isDebugOn, boolean isSandbox) {

        // do version check
        boolean[] versions = checkVersionUpdate(context, moduleVersion);
        boolean isFirstRun = versions[0];
        boolean isUpdated = versions[1];

    }

    /**
     * Sets the module manager for this module
     *
     * @param moduleManager
     */
    protected void setModuleManager(CoreModuleManager moduleManager) {
        this.moduleManager = moduleManager;
    }

    /**
     * Sets the core for this module
     *
     * @param core
     */
    protected void setCore(SharedModule core) {
        this.core = core;
    }

    /**
     * A callback to notify whena debug changes for core
     *
     * @param toggle true or false
     */
    protected void onDebugChanged(boolean toggle) {
    }

    /**
     * Called when all modules are done initializing
     */
    protected void onFinish() {
    }

    /**
     * Returns the core module manager
     *
     * @return The core module manager
     */
    public CoreModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * A callback to notify when activity becomes resumed.
     */
    protected void onActivityResumed(Activity activity) {
    }

    /**
     * Returns the shared core module
     *
     * @return The shared core module
     */
    public SharedModule getCore() {
        return core;
    }

    /**
     * Returns the module version
     *
     * @return Module version
     */
    public String getModuleVersion() {
        return moduleVersion;
    }

    /**
     * Returns the module name
     *
     * @return Module name
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Returns the config builder associated
     *
     * @return Returns the config builder
     */
    public SharedModule.Environment getConfigBuilder() {
        return configBuilder;
    }

    /**
     * Returns a string representation of the module, name, version, and config stage information
     *
     * @return The string description
     */
    @Override
    public String toString() {
        return getModuleName() + ": " + getModuleVersion() + " - " + getConfigBuilder();
    }
}
