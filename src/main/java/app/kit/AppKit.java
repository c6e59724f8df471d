package app.kit;

import android.content.Context;

import app.config.AppConfiguration;
import app.feedback.CrashReporter;
import app.provider.VersionProvider;

import com.dorvofen.appkit.service.PWAppKitConfigurationService;

/**
 * Process-wide singleton; initialize must run once before getInstance or getConfiguration.
 */
public class AppKit {
    private static AppKit instance = null;

    private Environment environment = Environment.DEV;
    private Store store = Store.GOOGLE_PLAY;
    /**
     * Both versions must parse as whole integers, e.g. installed "41" is older than "42"; a value
     * like "1.2" throws NumberFormatException.
     */
    private VersionComparator versionComparator = new VersionComparator() {
        @Override
        public boolean isVersionOlderThan(Context context, String version) {
            return Integer.parseInt(VersionProvider.get(context)) < Integer.parseInt(version);
        }
    };

    /**
     * Initializes and sets up the AppKit system.
     *
     * @param context the Context.
     * @param env a {@link Environment} to run AppKit with.
     * @param store a {@link Store} to run AppKit with.
     */
    public static void initialize(Context context, Environment env, Store store) {
        // A second call throws rather than replacing the instance and starting the fetch and crash
        // handler again.
        if (instance != null) {
            throw new IllegalStateException("PWAppKit has already been initialized");
        }

        instance = new AppKit();
        instance.environment = env;
        instance.store = store;

        PWAppKitConfigurationService.startFetch(context);
        CrashReporter.install(context);
    }

    /**
     * Returns the static AppKit instance.
     *
     * @return the AppKit instance.
     * @throws IllegalStateException if {@link AppKit#initialize(Context, Environment, Store)} has not been called.
     */
    public static AppKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("PWAppKit has not been initialized. Call initialize first.");
        }

        return instance;
    }

    /**
     * Loads the AppConfiguration object for the given context, falling back to a base configuration or default configuration if no current configuration is found.
     *
     * @return the AppConfiguration object.
     */
    public AppConfiguration getConfiguration(Context context) {
        // Lookup order: stored config for the environment (e.g. key "configstage"), then the
        // bundled asset, then a generated default, so the result is never null.
        AppConfiguration config = AppConfiguration.loadForSuffix(context, this.getEnvironment().getValue());

        if (config == null) {
            config = AppConfiguration.load(context);
        }

        if (config == null) {
            config = AppConfiguration.createDefault(context);
        }

        return config;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Store getStore() {
        return store;
    }

    public VersionComparator getVersionComparator() {
        return versionComparator;
    }

    /**
     * The Environment in which to run AppKit.
     */
    public enum Environment {
        /**
         * These values become the preferences key suffix, so renaming one leaves stored
         * configurations unread.
         */
        DEV("dev"), STAGE("stage"), PROD("prod");

        private String value = "";

        Environment(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The Store in which the application is hosted.
     */
    public enum Store {
        GOOGLE_PLAY("android"), AMAZON("amazon");

        private String value = "";

        Store(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
