/*
 * Receives FCM messages, drops any whose sender does not match the configured default sender ID,
 * and turns the JSON in the "callbackData" field into a Message that is broadcast only to this
 * app's own package. The campaignId in that JSON chooses between a "singleBroadcast" intent for
 * on-demand broadcasts and an "addOrUpdateMessage" intent for campaign messages. Notification
 * title and text, optional metadata and the receive time are then copied onto the Message. The
 * NotificationHelper is created in onCreate and unbound in onDestroy, and a token refresh
 * schedules FCMRegistrationJobService with a refresh flag.
 */
package com.dorvofen.engagement.internal.services;

import android.content.Intent;
import android.os.Bundle;

import app.campaign.ResourceIds;
import app.notification.NotificationHelper;
import app.logging.AppLog;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvofen.engagement.entities.Message;
import com.dorvofen.engagement.entities.MessageMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener service that will alert the internals of this app that an FCM message has been received.
 */
public class FCMMessageListenerService extends FirebaseMessagingService {

    /**
     * Set in onCreate and unbound in onDestroy, so its lifetime follows the service's.
     */
    private NotificationHelper notificationHelper;

    private static final String TAG = "FirebaseMessagingService";

    /**
     * Creates a list of {@link MessageMetadata}s from a json string representation.
     *
     * @param messageMetadata Metadata to convert.
     * @return List of MessageMetadata messages.
     * @throws JSONException An error parsing the JSON.
     */
    private List<MessageMetadata> parseMessageMetadata(String messageMetadata) throws JSONException {
        // Each top-level key becomes one MessageMetadata pair, in the order keys() yields them;
        // getString turns non-string values into their string form, so {"a":1} gives key "a" with
        // value "1". Malformed JSON throws JSONException to the caller.
        JSONObject jsonObject = new JSONObject(messageMetadata);
        Iterator<String> keys = jsonObject.keys();

        List<MessageMetadata> metadata = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonObject.getString(key);
            MessageMetadata.Builder builder = MessageMetadata.builder();
            builder.setKey(key);
            builder.setValue(value);
            metadata.add(builder.build());
        }

        return metadata;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationHelper.unbind(this);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Internal handling for a received FCM message. The method will wrap the message payload
     * into a {@link Message} object and broadcast it to this app's package.
     *
     * @param remoteMessage The {@link RemoteMessage} that will be transmitted to this app.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The sender check compares the message origin with the gcm_defaultSenderId resource, so
        // messages from any other sender stop before the payload is read.
        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        AppLog.verbose(TAG, "Received FCM message : from = " + from, null);
        //check for sender id validation
        if (!getString(ResourceIds.gcm_defaultSenderId).equals(from)) {
            AppLog.verbose(TAG, "Received FCM message from unknown sender, ignored.", null);
            return;
        }
        String callbackData = data.get("callbackData");
        try {
            // A null or empty callbackData only logs a warning, and nothing is broadcast.
            if (callbackData != null && !callbackData.isEmpty()) {
                Intent messageIntent = null;
                JSONObject payload = new JSONObject(callbackData);
                Message.Builder message = Message.builder();
                // The campaignId of the payload tells an on-demand broadcast apart from a campaign message
                long msgId;
                // getString also accepts a numeric campaignId as text; a non-empty value that is
                // not a valid long makes getLong throw JSONException, which is logged and drops
                // the message.
                String messageCallbackData = payload.getString("campaignId");
                if (messageCallbackData.equals("")) { // an empty campaignId marks an on-demand broadcast
                    msgId = 0;
                    message.setCampaignId(msgId);
                    message.setCampaignType("ON_DEMAND_BROADCAST");
                    messageIntent = new Intent("singleBroadcast");
                } else { // otherwise, consume the delivered message
                    msgId = payload.getLong("campaignId");

                    String hasImageString = data.get("hasExtras");
                    // parseBoolean gives false for a missing value or anything other than "true",
                    // so hasExtras defaults to false.
                    boolean hasImage = Boolean.parseBoolean(hasImageString);

                    message.setCampaignId(msgId);
                    message.setCampaignType("BROADCAST");
                    message.setHasExtras(hasImage);
                    messageIntent = new Intent("addOrUpdateMessage");
                }

                // A missing title or message is only logged; the Message is still built and
                // broadcast with null notification text.
                if (data.get("notification.title") == null ||
                        data.get("notification.message") == null) {
                    AppLog.warn(TAG, "Received FCM message with no title or message.", null);
                }

                if (data.get("messageMetadata") != null) {
                    message.setMetadata(parseMessageMetadata(data.get("messageMetadata")));
                }

                AppLog.verbose(TAG,
                        String.format(Locale.ENGLISH, "Received FCM message %d (%s)", msgId, callbackData),
                        null);
                String messageTitle = data.get("notification.title");
                String messageText = data.get("notification.message");
                message.setNotificationTitle(messageTitle);
                message.setNotificationMessage(messageText);
                message.setReceivedTime(System.currentTimeMillis());

                // Setting the package limits delivery of the broadcast to receivers inside this
                // app.
                messageIntent.setPackage(getApplicationContext().getPackageName());
                messageIntent.putExtra("message", message.build());
                sendBroadcast(messageIntent);

            } else {
                AppLog.warn(TAG, "Received FCM message with no callbackData.", null);
            }
        } catch (JSONException e) {
            // Any JSON failure, whether in callbackData, campaignId or messageMetadata, ends
            // handling before sendBroadcast, so no partial Message is broadcast.
            AppLog.verbose(TAG, "Error parsing FCM message.", null);
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        AppLog.verbose(TAG, "New Token received", null);
        // The extra marks the scheduled registration job as a token-refresh run.
        Bundle extras = new Bundle();
        extras.putBoolean("com.dorvofen.engagement.extra.isTokenRefresh", true);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(FCMRegistrationJobService.class);
        builder.setTag(TAG);
        builder.setExtras(extras);
        dispatcher.mustSchedule(builder.build());
    }
}
