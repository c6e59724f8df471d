package app.campaign;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import app.engagement.database.DatabaseProvider;
import app.engagement.database.EngagementDatabaseHelper;
import app.device.info.DeviceInfo;
import app.device.info.TimedValue;
import app.engagement.event.EventTracker;
import app.engagement.event.ServerEventTracker;
import app.location2.LocationProvider;
import app.location2.LocationSource;
import app.engagement.network.NetworkManager;
import app.engagement.network.NetworkManagerImpl;
import app.campaign.geofence.DeviceRegistrar;
import geofence.GeofenceManager;
import app.geofence.location.DefaultGeofenceManager;
import app.logging.AndroidLogger;
import app.logging.AppLog;
import app.logging.CompositeLogger;
import app.logging.LogSink;
import app.logging.NoOpLogger;
import app.messages.MessageFetcher;
import app.messages.receiver.MessageReceiver;
import engagement.core.profile.ProfileUpdater;
import app.engagement.profile.ProfileAttributeUpdater;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.internal.HmacAuthInterceptor;
import com.dorvofen.engagement.internal.preferences.DatabasePreferences;
import com.dorvofen.engagement.internal.services.FCMRegistrationJobService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Main class for interfacing with the Engagement SDK. Provides methods to check for Engagement initialization,
 * as well as initializing Engagement with a builder
 */

public final class Engagement {
    private static final String TAG = "b";

    //Configuration items
    private TimedValue config;

    //Engagement modules
    private MessageReceiver pushReceiver;
    private ProfileAttributeUpdater profileManager;
    private GeofenceManager registry;
    private EventTracker apiManager;
    private DatabasePreferences preferences;
    /**
     * This is the single shared instance and only init sets it. Every call to init replaces it,
     * and every static getter throws IllegalStateException while it is null.
     */
    static Engagement instance = null;
    private NetworkManagerImpl networkManager;
    private DeviceInfo deviceIdProvider;
    private Context receiverContext;

    /**
     * Builder for initializing Engagement
     */
    public static final class Builder {
        private Context context;
        /**
         * -1 marks an unset app id, and build rejects it, so -1 can never be used as a real app
         * id.
         */
        private long appId = -1;
        private SharedModule.Environment environment;
        private final List<LogSink> loggers = new ArrayList<>();

        /**
         * Builder method for initializing engagement
         * @param context context param
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         *
         * @param l appId value
         * @return builder object
         */
        public Builder withAppId(long l) {
            this.appId = l;
            return this;
        }

        /**
         *
         * @param logger log sink value
         * @return builder object
         */
        public Builder withLogger(LogSink logger){
            // Each call adds another sink. With more than one, build wraps them all in a
            // CompositeLogger.
            this.loggers.add(logger);
            return this;
        }

        /**
         *
         * @return build function to create Engagement object
         */
        public Engagement build() {
            // Missing names are collected into one message, so an unset app id produces "Required
            // properties are missing: appId".
            String missingProperties = "";
            if (appId == -1) {
                missingProperties += " appId";
            }

            if (!missingProperties.isEmpty()) {
                throw new IllegalStateException("Required properties are missing:" + missingProperties);
            }

            // The environment is read here, when build runs, so the shared module must already be
            // configured. buildBaseUrl reads it again when the instance is created.
            environment = SharedModule.getSharedInstance().getEnvironment();
            // Defaults apply only when no sink was given: PROD logs nothing, while DEV, STAGE and
            // any other value log through AndroidLogger.
            if (loggers.isEmpty()) {
                switch (environment) {
                    case PROD:
                        loggers.add(new NoOpLogger());
                        break;
                    case DEV:
                    case STAGE: // Fall through
                    default:
                        loggers.add(new AndroidLogger());
                }
            }

            final LogSink loggerSink;
            // A single sink is used directly, without a composite wrapper.
            if (loggers.size() == 1) {
                loggerSink = loggers.get(0);
            } else {
                loggerSink = new CompositeLogger(loggers);
            }

            return Engagement.build(context, new TimedValue(appId, loggerSink));
        }
    }

    /**
     * Engagement instantiation method with networkManager and event dependencies
     * Registers receivers after initializing modules required for functioning
     * @param context context object
     * @param configuration Initialization values operating Engagement
     * @param provider DeviceInfo object
     * @param databaseProvider Egagement Database manager
     * @param dbPreferences Engagement preference manager
     * @param dependency Geofence manager
     * @param eventTracker Engagement tracker
     * @param networkManager Engagment network manager
     */
    private Engagement(Context context, TimedValue configuration,
                      DatabaseProvider databaseProvider, DatabasePreferences dbPreferences, DeviceInfo provider,
                      EventTracker eventTracker, NetworkManagerImpl networkManager, GeofenceManager dependency) {

        // The sink is set first so that anything logged while the modules are built and the
        // receivers registered goes to the configured sink.
        AppLog.setSink(configuration.getValue());
        config = configuration;
        preferences = dbPreferences;

        apiManager = eventTracker;
        this.networkManager = networkManager;
        registry = dependency;
        deviceIdProvider = provider;

        //Init
        profileManager = new ProfileAttributeUpdater(networkManager, eventTracker);
        // pushReceiver must exist before registerReceivers runs, because that method registers
        // this object.
        pushReceiver = new MessageReceiver(context, databaseProvider, networkManager, eventTracker);

        //Register
        registerReceivers(context);
    }

    /**
     * Static builder method that initializes an instance of engagement with supplied parameters
     * and registers the device when an advertising id is known
     * @param context context object
     * @param configuration configuration object
     * @param provider DeviceInfo provider
     * @param databaseProvider egagement database Manager
     * @param dbPreferences preference manager
     * @param dependency geofence manager
     * @param eventTracker Engagement Event tracker
     * @param networkManager Engagement network Manager
     * @return Engagement instance
     */
    static Engagement init(Context context,
                           TimedValue configuration,
                           DatabaseProvider databaseProvider,
                           DatabasePreferences dbPreferences,
                           DeviceInfo provider, EventTracker eventTracker, NetworkManagerImpl networkManager, GeofenceManager dependency) {
        // instance is assigned before registration starts, so the static getters and the
        // registration callbacks can already see it.
        if (instance != null) {
            try {
                instance.receiverContext.unregisterReceiver(instance.pushReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver already went with the context it was registered on.
            }
        }
        instance = new Engagement(context, configuration,
                databaseProvider, dbPreferences, provider, eventTracker, networkManager, dependency);
        // This runs on every init, whether or not the advertising id is known.
        networkManager.checkDeviceRegistration();

        // A device whose advertising id is the literal "unknown" is not registered here.
        // getAdvertisingId must not return null, or this equals call throws.
        if (!provider.getAdvertisingId().equals("unknown")) {
            instance.registerDevice(dbPreferences, networkManager, provider, configuration);
        }

        return instance;
    }

    /**
     * static method to create an instance of Engagment
     * @param context engagement context
     * @param configuration timed Value for configuration
     * @param databaseProvider database manager provider
     * @param dbPreferences database manager
     * @param locationSource location source for device info
     * @return Engagement instance
     */
    static Engagement create(Context context, TimedValue configuration,
                             DatabaseProvider databaseProvider, DatabasePreferences dbPreferences, LocationSource locationSource) {
        final DeviceInfo provider = new DeviceInfo(context, dbPreferences, locationSource);
        final EventTracker eventTracker = new ServerEventTracker(context, dbPreferences, provider,
                SharedModule.getSharedInstance(), configuration.getTimestamp());

        final Interceptor loggingInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The timings are in nanoseconds and are divided by 1e6 for the log. For example,
                // a gap of 12,345,678 ns is logged as "12.3ms".
                long t1 = System.nanoTime();
                AppLog.verbose("NetworkManagerImpl", String.format(Locale.US,"Sending request %s on %s%n%s",
                        request.url(), chain.connection(), request.headers()), null);
                String body = null;
                // The logged body is null when the request has none. If reading it throws, the
                // body stays "", so the log shows "Body: " instead.
                if (request.body() != null) {
                    body = "";
                    try {
                        Request copy = request.newBuilder().build();
                        Buffer bufferedSink = new Buffer();
                        copy.body().writeTo(bufferedSink);
                        body = bufferedSink.readUtf8();
                    }
                    catch (IOException e) {
                    }
                }
                AppLog.verbose("NetworkManagerImpl", String.format(Locale.US,"Body: %s", body), null);

                // The request is passed on unchanged; this interceptor only logs.
                Response response = chain.proceed(request);
                long t2 = System.nanoTime();
                AppLog.verbose("NetworkManagerImpl", String.format(Locale.US,
                        "Received response for %s in %.1fms%nCode: %s%n%s%n%n",
                        response.request().url(), (t2 - t1) / 1e6d,
                        response.code(),
                        response.headers()), null);

                return response;
            }
        };

        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(new HmacAuthInterceptor());
        clientBuilder.addInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // The same DeviceInfo is shared by the event tracker and the network manager.
        NetworkManagerImpl networkManager = new NetworkManagerImpl(provider, client, buildBaseUrl());
        GeofenceManager geofenceManager = new DefaultGeofenceManager(context, databaseProvider, networkManager, eventTracker, dbPreferences);
        return init(context, configuration, databaseProvider, dbPreferences, provider,
                eventTracker, networkManager, geofenceManager);
    }

    private void registerReceivers(Context context) {
        IntentFilter filter = new IntentFilter("addOrUpdateMessage");
        IntentFilter singleBroadCast = new IntentFilter("singleBroadcast");
        receiverContext = context;

        // Context.RECEIVER_NOT_EXPORTED exists only from API 33 (TIRAMISU). Older versions use the
        // two-argument overload. With the flag, only broadcasts sent from inside the app reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            // Both actions go to the same receiver, so it must handle both "addOrUpdateMessage"
            // and "singleBroadcast".
            context.registerReceiver(pushReceiver, singleBroadCast, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(pushReceiver, filter);
            context.registerReceiver(pushReceiver, singleBroadCast);
        }
    }

    /**
     * Build method for creating an Engagement
     * @param context engagement app context
     * @param value timed value to operate engagement
     * @return Engagement instance
     */
    private static Engagement build(Context context, TimedValue value) {
        EngagementDatabaseHelper helper = new EngagementDatabaseHelper(context, value);
        DatabasePreferences preferences = new DatabasePreferences(helper);

        // The location provider and the Engagement instance share one preferences object, which is
        // backed by the same database helper.
        return Engagement.create(context, value, helper, preferences, new LocationProvider(context, preferences));
    }

    /**
     * Registers the device if it is not registered yet
     * @param preferences engagement database preferences manager
     * @param networkManager Engagement network manager
     * @param provider Engagement advertisement Id provider
     * @param timedValue Timed Config value
     */
    private void registerDevice(DatabasePreferences preferences, NetworkManagerImpl networkManager, DeviceInfo provider, TimedValue timedValue) {
        // A new registrar is built on every call. A failure is only logged and is not retried
        // here.
        final DeviceRegistrar deviceRegistrar = new DeviceRegistrar(
                preferences,
                networkManager,
                provider.getAdvertisingId(),
                timedValue
        );
        if (!deviceRegistrar.isRegistered()) {
            AppLog.verbose(TAG, "Device registration not done", null);
            deviceRegistrar.ensureRegistered(new ResultCallback<String>() {
                @Override
                public void onSuccess(String body) {
                    AppLog.verbose(TAG, "Device registration success.", null);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AppLog.error(TAG, "Device registration failed. Error : " + throwable.getMessage(), throwable);
                }
            });
        } else {
            AppLog.verbose(TAG, "Device registration already done.", null);
        }
    }

    /**
     * Throws IllegalStateException before init. Unlike init, this method starts registration even
     * when the advertising id is "unknown". Push is enabled only after registration succeeds, or
     * right away if the device is already registered. On failure, push stays disabled.
     */
    public static void enablePushNotifications(final Context context){
        if (!isInitialized()) {
            String errorMessage = "Cannot enable push notifications. Engagement must be initialized";
            AppLog.verbose(TAG, errorMessage, null);
            throw new IllegalStateException("Engagement must be initialized");
        }

        final DeviceRegistrar deviceRegistrar = new DeviceRegistrar(
                Engagement.getPreferences(),
                Engagement.getNetworkManager(),
                Engagement.getDeviceId(),
                Engagement.getConfig()
        );
        if (!deviceRegistrar.isRegistered()) {
            AppLog.verbose(TAG, "Device registration not done", null);
            deviceRegistrar.ensureRegistered(new ResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // This callback may run later, and it uses whatever instance holds at that
                    // moment.
                    instance.enablePush(context);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AppLog.error(TAG, "Failed to send device registration request. Sdk functionality will not be available until successful device registration call", throwable);
                }
            });
        } else {
            AppLog.verbose(TAG, "Device registration already done.", null);
            instance.enablePush(context);
        }
    }

    /**
     * Any environment other than DEV or STAGE, including PROD, gets the production host; the
     * default case only applies when neither of those matches. For example, STAGE gives
     * "https://me-api-stage.engagement.example", read from BuildConfig.
     */
    private static HttpUrl buildBaseUrl() {
        StringBuilder baseUrlString = new StringBuilder();
        switch (SharedModule.getSharedInstance().getEnvironment()) {
            default:
                baseUrlString.append(com.dravovo.americafirst.BuildConfig.ENGAGEMENT_URL);
                break;
            case DEV:
                baseUrlString.append(com.dravovo.americafirst.BuildConfig.ENGAGEMENT_DEV_URL);
                break;
            case STAGE:
                baseUrlString.append(com.dravovo.americafirst.BuildConfig.ENGAGEMENT_STAGE_URL);
                break;
        }

        HttpUrl.Builder builder = HttpUrl.get(baseUrlString.toString()).newBuilder();
        return builder.build();
    }

    /**
     * Checks if Engagement instance is null. Throws error if it is.
     */
    private static void checkInitialized() {
        if (instance == null) {
            throw new IllegalStateException("Engagement must be initialized");
        }
    }

    /**
     *
     * @return Returns TimedValue configuration value from initialized instance
     */
    public static TimedValue getConfig() {
        Engagement.checkInitialized();
        return instance.config;
    }

    /**
     *
     * @return device advertisement id gotten from deviceIdProvider in initialized instance
     */
    public static String getDeviceId() {
        Engagement.checkInitialized();
        return instance.deviceIdProvider.getAdvertisingId();
    }

    /**
     * Method for checking the initialization of an engagement instance
     * @return boolean value representing instance is initialized or not.
     */
    public static boolean isInitialized() {
        return instance != null;
    }

    public static GeofenceManager getRegistry() {
        Engagement.checkInitialized();
        return instance.registry;
    }

    public static EventTracker getApiManager() {
        Engagement.checkInitialized();
        return instance.apiManager;
    }

    /**
     * pushReceiver is returned through its MessageFetcher type, so MessageReceiver has to keep
     * implementing that interface.
     */
    public static MessageFetcher getPushReceiver() {
        Engagement.checkInitialized();
        return instance.pushReceiver;
    }

    public static NetworkManager getNetworkManager() {
        Engagement.checkInitialized();
        return instance.networkManager;
    }

    public static DatabasePreferences getPreferences() {
        Engagement.checkInitialized();
        return instance.preferences;
    }

    public static ProfileUpdater getProfileManager() {
        checkInitialized();
        return instance.profileManager;
    }

    /**
     *
     * @param context engagement context
     */
    private void enablePush(Context context) {
        // The enabled flag is saved before the job is scheduled, so it stays true even if
        // scheduling fails.
        getPreferences().edit().putBoolean("com.dorvofen.engagement.push.enabled", true).apply();

        final FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        final Bundle extras = new Bundle();
        // This marks the scheduled job as not being a token refresh.
        extras.putBoolean("com.dorvofen.engagement.extra.isTokenRefresh", false);

        final Job job = dispatcher.newJobBuilder()
                .setService(FCMRegistrationJobService.class)
                .setTag(TAG)
                .setExtras(extras)
                .build();

        dispatcher.mustSchedule(job);

        AppLog.info(TAG, "Enabling Push notifications ", null);
    }
}
