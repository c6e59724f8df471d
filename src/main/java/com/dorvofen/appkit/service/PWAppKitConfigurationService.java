package com.dorvofen.appkit.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.resources.config.ConfigFetcher;
import app.config.AppConfiguration;
import app.kit.AppKit;

import java.util.Map;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class PWAppKitConfigurationService extends JobIntentService {
    /**
     * Every fetch is enqueued under this one job ID, so queued requests for this service are
     * handled one after another.
     */
    private static final int JOB_ID = 1;

    private static final String ACTION_FETCH = "com.dorvofen.appkit.service.action.FETCH";
    private static final String ACTION_DONE = "com.dorvofen.appkit.service.action.DONE";

    private static final String EXTRA_SUCCESS = "com.dorvofen.service.action.fetch.extra.success";

    /**
     * Queue an intent service to do an async fetch of the configuration data
     *
     * @param context the context from which to access the application context
     */
    public static void startFetch(@NonNull Context context) {
        // The action is set explicitly because onHandleWork ignores intents with any other action.
        Intent intent = new Intent(context, PWAppKitConfigurationService.class);
        intent.setAction(ACTION_FETCH);
        enqueueWork(context, PWAppKitConfigurationService.class, JOB_ID, intent);
    }

    /**
     * Broadcast a DONE message with the configuration fetch outcome
     *
     * @param success whether or not the fetch was successful
     */
    private void sendDoneBroadcast(boolean success) {
        Intent intent = new Intent(ACTION_DONE);
        intent.putExtra(EXTRA_SUCCESS, success);

        // The result is broadcast through the local broadcast manager on the application context,
        // so only receivers in this app process see it.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Makes the request to get the remote configuration and saves it
     */
    private void fetchConfiguration() {
        final AppKit appKit = AppKit.getInstance();
        final ConfigFetcher configFetcher = new ConfigFetcher();

        final String packageName = getApplicationContext().getPackageName();
        final String environment = appKit.getEnvironment().getValue();
        final String storeId = appKit.getStore().getValue();
        final Map<String, Object> configData = configFetcher.fetchConfig(packageName, environment, storeId);

        boolean success = false;

        // A null result counts as a failure and leaves any previously saved configuration in
        // place. The DONE broadcast is sent either way.
        if (configData != null) {
            success = true;
            AppConfiguration.save(getApplicationContext(), configData, appKit.getEnvironment().getValue());
        }

        sendDoneBroadcast(success);
    }

    /**
     * Handles the Intent from the queue, starts remote configuration request if it's applicable
     *
     * @param intent intent to process
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Intents with any other action are dropped without fetching and without a DONE broadcast.
        if (ACTION_FETCH.equals(intent.getAction())) {
            fetchConfiguration();
        }
    }
}
