/*
 * Reports a rewarded visit to an ad server and then marks that visit inactive in the user's
 * profile. getRewardedVisitId takes the id from a message's metadata. reportRewardedVisit looks up
 * a stored query string for that id in private shared preferences, appends it to a base URL chosen
 * by environment, and sends an asynchronous GET through a client with an HmacAuthInterceptor
 * added. Only a successful HTTP response leads to clearRewardedVisitAttribute, which sets the
 * profile attribute named by the id to "inactive". A null or empty id, or a missing query string,
 * is logged and ends the flow without a request.
 */
package app.campaign.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import app.campaign.Engagement;
import app.logging.AppLog;

import com.dorvofen.core.SharedModule;
import com.dorvofen.core.internal.HmacAuthInterceptor;
import com.dorvofen.engagement.entities.Message;
import com.dorvofen.engagement.entities.MessageMetadata;
import com.dorvofen.engagement.entities.ProfileAttribute;

import app.campaign.ResultCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RewardedVisitHelper {

    /**
     * Used only to open the shared preferences in reportRewardedVisit.
     */
    private Context context = null;

    public RewardedVisitHelper(Context context) {
        this.context = context;
    }

    /**
     * Remove the rewarded visit attribute. This should be called when a rewarded visit has been made
     * @param rewardedVisitId The id of the rewarded visit
     */
    private void clearRewardedVisitAttribute(final String rewardedVisitId) {
        // A null or empty id is logged at debug level and no profile update is sent.
        if (rewardedVisitId != null && !rewardedVisitId.isEmpty()) {
            Map<String, String> attribute = new HashMap<>();
            // The attribute key is the rewarded visit id itself, and setting its value to
            // "inactive" is how the visit is cleared.
            attribute.put(rewardedVisitId, "inactive");
            // The result arrives asynchronously; a failure is only logged, so the attribute keeps
            // its old value and nothing here retries.
            Engagement.getProfileManager().updateAttributes(attribute, new ResultCallback<ProfileAttribute>() {
                @Override
                public void onSuccess(ProfileAttribute result) {
                    AppLog.verbose("ServiceHelper", "Successfully cleared the rewarded visit attribute", null);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    AppLog.error("ServiceHelper", "Unable to remove rewarded visit attribute", throwable);
                }
            });
        } else {
            AppLog.debug("ServiceHelper", "Rewarded visit id is null or empty", null);
        }
    }

    /**
     * Get the rewarded visit identifier.
     *
     * @param message The message object
     * @return The rewarded visit id
     */
    public String getRewardedVisitId(Message message) {
        String rewardedVisit = null;
        // Returns null when the message is null, its hasExtras flag is false, it has no metadata
        // list, or no entry is keyed "rewardedVisit"; the first matching entry wins.
        if (message != null) {
            if (message.hasExtras) {
                List<MessageMetadata> metadataList = message.metadata;

                if (metadataList != null) {
                    for (MessageMetadata m : metadataList) {
                        if (m.getKey().equals("rewardedVisit")) {
                            rewardedVisit = m.getValue();
                            break;
                        }
                    }
                }
            }
        }
        return rewardedVisit;
    }

    /**
     * Construct the rewarded visit URL
     * @param extras The query string stored for the rewarded visit
     * @return The rewarded visit URL
     */
    String buildRewardedVisitUrl(String extras) {
        String url;
        // PROD uses the production URL; every other environment value falls through to the dev
        // URL.
        switch (SharedModule.getSharedInstance().getEnvironment()) {
            case PROD:
                url = com.dravovo.americafirst.BuildConfig.REWARDED_VISIT_URL;
                break;
                default:
                    url = com.dravovo.americafirst.BuildConfig.REWARDED_VISIT_DEV_URL;
                    break;
        }
        // Plain concatenation with no separator added: a base B and extras "?a=1" give "B?a=1".
        return url + extras;
    }

    /**
     * Make the call to the ad server to report the rewarded visit.
     * @param rewardedVisitId The id of the rewarded visit
     */
    public void reportRewardedVisit(final String rewardedVisitId) {
        if (rewardedVisitId != null && !rewardedVisitId.isEmpty()) {
            // Query strings are stored under the rewarded visit id as key; a missing key yields
            // null and ends the report.
            SharedPreferences preferences = this.context.getSharedPreferences("com.dorvofen.advertising.internal.rewardedvisit.Data", Context.MODE_PRIVATE);
            String extras = preferences.getString(rewardedVisitId, null);
            if (extras != null && !extras.isEmpty()) {
                String url = buildRewardedVisitUrl(extras);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                Request request = requestBuilder.build();
                okhttp3.Callback okHttpCallback = new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.error("ServiceHelper", "Call to rewarded visit ads server failed", e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Closing the body first still leaves the status readable, since
                        // isSuccessful checks only that the response code is in the 2xx range.
                        response.close();
                        if (response.isSuccessful()) {
                            clearRewardedVisitAttribute(rewardedVisitId);
                        } else {
                            AppLog.error("ServiceHelper", "Call to rewarded visit ads server was not successful", null);
                        }
                    }
                };
                // Each report builds a new client with the interceptor attached; enqueue returns
                // at once, and the callback runs later on an OkHttp thread.
                final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(new HmacAuthInterceptor());
                OkHttpClient client = httpClient.build();
                Call call = client.newCall(request);
                call.enqueue(okHttpCallback);
            } else {
                AppLog.debug("ServiceHelper", "Rewarded visit URL path was not found or was empty", null);
            }
        } else {
            AppLog.debug("ServiceHelper", "Rewarded visit id is null or empty", null);
        }
    }
}
