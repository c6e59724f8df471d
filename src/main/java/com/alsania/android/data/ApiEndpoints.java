/*
 * Declares the Retrofit HTTP endpoints for events, profile, points, forms and the news feed, plus
 * static helpers that fill in a default api_token. Every endpoint sends api_token as a query
 * parameter. All but getEvents, login, verify and getNewsFeed also send an Authorization header.
 * Observable results run as RxJava streams, while Call results must be executed or enqueued by the
 * caller. Each DefaultImpls helper mirrors one endpoint: it swaps in a fixed token when its mask
 * bit is set, then calls that endpoint on the given service.
 */
package com.alsania.android.data;

import com.alsania.android.data.model.ContactUsBody;
import com.alsania.android.data.model.ContactUsResponse;
import com.alsania.android.data.model.EventCheckInCancellationResponse;
import com.alsania.android.data.model.EventCheckInResponse;
import com.alsania.android.data.model.EventRegistrationCancellationResponse;
import com.alsania.android.data.model.EventRegistrationResponse;
import com.alsania.android.data.model.EventResponse;
import com.alsania.android.data.model.FormsDataResponse;
import com.alsania.android.data.model.PointsAttributionBody;
import com.alsania.android.data.model.PointsAttributionResponse;
import com.alsania.android.data.model.PointsRedeemBody;
import com.alsania.android.data.model.PointsRedeemResponse;
import com.alsania.android.data.model.ProfileLoginBody;
import com.alsania.android.data.model.ProfileLogoutResponse;
import com.alsania.android.data.model.ProfileResponse;
import com.alsania.android.data.model.ProfileUpdateBody;
import com.alsania.android.data.model.ProfileVerificationBody;
import com.alsania.android.data.model.VolunteerBody;
import com.alsania.android.data.model.VolunteerSubmissionsResponse;

import retrofit2.Response;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

public interface ApiEndpoints {
    /**
     * The events/{EVENT_ID}/checkin and /signup paths are each used twice, and the verb picks the
     * action: POST here and in registerForEvent creates, DELETE cancels. Changing an annotation's
     * verb inverts what the call does.
     */
    @POST("events/{EVENT_ID}/checkin")
    Observable<EventCheckInResponse> checkInForEvent(@Path("EVENT_ID") String eventId, @Header("Authorization") String authorization, @Query("api_token") String apiToken);

    @DELETE("events/{EVENT_ID}/signup")
    Observable<EventRegistrationCancellationResponse> cancelRegistrationForEvent(@Path("EVENT_ID") String eventId, @Header("Authorization") String authorization, @Query("api_token") String apiToken);

    @DELETE("events/{EVENT_ID}/checkin")
    Observable<EventCheckInCancellationResponse> cancelCheckInForEvent(@Path("EVENT_ID") String eventId, @Header("Authorization") String authorization, @Query("api_token") String apiToken);

    @POST("events/{EVENT_ID}/signup")
    Observable<EventRegistrationResponse> registerForEvent(@Path("EVENT_ID") String eventId, @Header("Authorization") String authorization, @Query("api_token") String apiToken);

    /**
     * The body object is serialised by the converter registered on the Retrofit instance, and the
     * token travels in the query string alongside it.
     */
    @POST("profile/points")
    Observable<PointsAttributionResponse> attributePoints(@Header("Authorization") String authorization, @Query("api_token") String apiToken, @Body PointsAttributionBody pointsAttributionBody);

    /**
     * Returns Response<ResponseBody> rather than a parsed model, so the caller reads the status
     * code, headers and raw body itself. verify posts to this same path with a different body
     * type.
     */
    @POST("login")
    Observable<Response<ResponseBody>> login(@Query("api_token") String apiToken, @Body ProfileLoginBody profileLoginBody);

    @POST("profile/redeem")
    Observable<PointsRedeemResponse> redeemPoints(@Header("Authorization") String authorization, @Query("api_token") String apiToken, @Body PointsRedeemBody pointsRedeemBody);

    @GET("events")
    Observable<List<EventResponse>> getEvents(@Query("api_token") String apiToken);

    /**
     * Returns a Call rather than an Observable, so the caller must execute or enqueue it. A Call
     * runs only once, so a retry needs clone().
     */
    @GET("forms/{FORM_UUID}/entries")
    Call<VolunteerSubmissionsResponse> getVolunteerData(@Path("FORM_UUID") String formUuid, @Header("Authorization") String authorization, @Query("api_token") String apiToken);

    /**
     * Shares forms/{FORM_UUID}/entries with sendContactUsData, but here the reply is left as an
     * unparsed ResponseBody, which the caller should close after reading.
     */
    @POST("forms/{FORM_UUID}/entries")
    Call<ResponseBody> volunteer(@Path("FORM_UUID") String formUuid, @Header("Authorization") String authorization, @Query("api_token") String apiToken, @Body VolunteerBody volunteerBody);

    /**
     * Converted directly into a list of the nested FormsDataResponse.FormData type, not into
     * FormsDataResponse itself.
     */
    @GET("forms")
    Call<List<FormsDataResponse.FormData>> getFormsData(@Header("Authorization") String authorization, @Query("api_token") String apiToken);

    /**
     * updateProfile and getProfile both yield ProfileResponse, so one model covers the read and
     * the write.
     */
    @POST("profile")
    Observable<ProfileResponse> updateProfile(@Header("Authorization") String authorization, @Query("api_token") String apiToken, @Body ProfileUpdateBody profileUpdateBody);

    @POST("login")
    Observable<Response<ResponseBody>> verify(@Query("api_token") String apiToken, @Body ProfileVerificationBody profileVerificationBody);

    /**
     * Returns a raw body and sends no Authorization header; NewsFeedApi fetches news-xml
     * separately.
     */
    @GET("newsfeed")
    Call<ResponseBody> getNewsFeed(@Query("api_token") String apiToken);

    @POST("forms/{FORM_UUID}/entries")
    Call<ContactUsResponse> sendContactUsData(@Path("FORM_UUID") String formUuid, @Header("Authorization") String authorization, @Query("api_token") String apiToken, @Body ContactUsBody contactUsBody);

    @GET("profile")
    Observable<ProfileResponse> getProfile(@Header("Authorization") String authorization, @Query("api_token") String apiToken);

    @POST("logout")
    Observable<ProfileLogoutResponse> logout(@Header("Authorization") String authorization, @Query("api_token") String apiToken);

    /**
     * Each helper takes the service first, then the endpoint's arguments, a bit mask and a marker.
     * Bit 1 << n is set when the argument at position n (counting from 0) should take its default.
     * Only api_token has a default, so only its bit is checked and all other bits are ignored. A
     * non-null marker makes the helper throw UnsupportedOperationException instead of calling the
     * service.
     */
    public static final class DefaultImpls {
        public static /* synthetic */ Observable attributePoints$default(ApiEndpoints apiService, String authorization, String apiToken, PointsAttributionBody pointsAttributionBody, int mask, Object marker) {
            if (marker == null) {
                // apiToken is attributePoints' second argument, index 1, so its bit is 1 << 1 = 2:
                // mask 2 sends the fixed token, while mask 0 or 1 keeps the caller's.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.attributePoints(authorization, apiToken, pointsAttributionBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: attributePoints");
        }

        public static /* synthetic */ Call getVolunteerData$default(ApiEndpoints apiService, String formUuid, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // getVolunteerData takes formUuid and authorization first, which puts apiToken at
                // index 2 and its bit at 4. Mask 6 still swaps only the token.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getVolunteerData(formUuid, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVolunteerData");
        }

        public static /* synthetic */ Observable verify$default(ApiEndpoints apiService, String apiToken, ProfileVerificationBody profileVerificationBody, int mask, Object marker) {
            if (marker == null) {
                // verify has apiToken first, index 0, so bit 1 selects the default;
                // profileVerificationBody is passed through unchanged either way.
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.verify(apiToken, profileVerificationBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: verify");
        }

        public static /* synthetic */ Observable redeemPoints$default(ApiEndpoints apiService, String authorization, String apiToken, PointsRedeemBody pointsRedeemBody, int mask, Object marker) {
            if (marker == null) {
                // Same layout as attributePoints (authorization, apiToken, body), so bit 2 governs
                // the token.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.redeemPoints(authorization, apiToken, pointsRedeemBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: redeemPoints");
        }

        public static /* synthetic */ Call getFormsData$default(ApiEndpoints apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // getFormsData(authorization, apiToken) puts the token at index 1, hence bit 2.
                // With mask 3 the authorization is still passed as given.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getFormsData(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFormsData");
        }

        public static /* synthetic */ Observable logout$default(ApiEndpoints apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // logout also has the token at index 1 and checks bit 2.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.logout(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logout");
        }

        public static /* synthetic */ Observable cancelRegistrationForEvent$default(ApiEndpoints apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // The event calls take eventId, authorization, apiToken, so the token sits at
                // index 2 and bit 4 applies, as in registerForEvent, checkInForEvent and
                // cancelCheckInForEvent.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.cancelRegistrationForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelRegistrationForEvent");
        }

        public static /* synthetic */ Observable getProfile$default(ApiEndpoints apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // Token at index 1, bit 2, matching getFormsData's two-argument shape.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getProfile(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getProfile");
        }

        public static /* synthetic */ Call sendContactUsData$default(ApiEndpoints apiService, String formUuid, String authorization, String apiToken, ContactUsBody contactUsBody, int mask, Object marker) {
            if (marker == null) {
                // sendContactUsData has the token third of four arguments, index 2, so its bit is
                // 4. The body at index 3 would be bit 8, which is never checked.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.sendContactUsData(formUuid, authorization, apiToken, contactUsBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendContactUsData");
        }

        public static /* synthetic */ Call volunteer$default(ApiEndpoints apiService, String formUuid, String authorization, String apiToken, VolunteerBody volunteerBody, int mask, Object marker) {
            if (marker == null) {
                // volunteer uses sendContactUsData's argument order, so bit 4 again selects the
                // token.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.volunteer(formUuid, authorization, apiToken, volunteerBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: volunteer");
        }

        public static /* synthetic */ Observable getEvents$default(ApiEndpoints apiService, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // getEvents' only argument is the token, index 0, so mask 1 sends the fixed
                // string.
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getEvents(apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getEvents");
        }

        public static /* synthetic */ Observable login$default(ApiEndpoints apiService, String apiToken, ProfileLoginBody profileLoginBody, int mask, Object marker) {
            if (marker == null) {
                // login mirrors verify: token at index 0, bit 1.
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.login(apiToken, profileLoginBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: login");
        }

        public static /* synthetic */ Observable registerForEvent$default(ApiEndpoints apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // Bit 4, as for the other event calls whose token follows eventId and
                // authorization.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.registerForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerForEvent");
        }

        public static /* synthetic */ Call getNewsFeed$default(ApiEndpoints apiService, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // getNewsFeed takes only the token, so bit 1 is the only bit that matters.
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getNewsFeed(apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNewsFeed");
        }

        public static /* synthetic */ Observable updateProfile$default(ApiEndpoints apiService, String authorization, String apiToken, ProfileUpdateBody profileUpdateBody, int mask, Object marker) {
            if (marker == null) {
                // updateProfile places the token between authorization and body, at index 1, so
                // bit 2 applies.
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.updateProfile(authorization, apiToken, profileUpdateBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateProfile");
        }

        public static /* synthetic */ Observable checkInForEvent$default(ApiEndpoints apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // Token at index 2, behind eventId and authorization, so bit 4.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.checkInForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkInForEvent");
        }

        public static /* synthetic */ Observable cancelCheckInForEvent$default(ApiEndpoints apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                // Same as checkInForEvent: bit 4 selects the default token.
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.cancelCheckInForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelCheckInForEvent");
        }
    }
}
