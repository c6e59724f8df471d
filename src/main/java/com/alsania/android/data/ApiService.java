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

import h.r;
import h.z.p;
import h.z.q;

import java.util.List;

import okhttp3.z;

/**
 * Every call sends api_token as a query parameter. All calls except login, verify, getEvents and
 * getNewsFeed also send an Authorization header.
 */
public interface ApiService {
    /**
     * Check-in and its cancellation use the same path and differ only in the annotation above
     * each. The same holds for signup and its cancellation.
     */
    @h.z.l("events/{EVENT_ID}/checkin")
    d.c.k<EventCheckInResponse> checkInForEvent(@p("EVENT_ID") String eventId, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.b_2("events/{EVENT_ID}/signup")
    d.c.k<EventRegistrationCancellationResponse> cancelRegistrationForEvent(@p("EVENT_ID") String eventId, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.b_2("events/{EVENT_ID}/checkin")
    d.c.k<EventCheckInCancellationResponse> cancelCheckInForEvent(@p("EVENT_ID") String eventId, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.l("events/{EVENT_ID}/signup")
    d.c.k<EventRegistrationResponse> registerForEvent(@p("EVENT_ID") String eventId, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.l("profile/points")
    d.c.k<PointsAttributionResponse> attributePoints(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken, @h.z.a_2 PointsAttributionBody pointsAttributionBody);

    /**
     * login and verify post to the same "login" path and differ only in their body type.
     */
    @h.z.l("login")
    d.c.k<r<z>> login(@q("api_token") String apiToken, @h.z.a_2 ProfileLoginBody profileLoginBody);

    @h.z.l("profile/redeem")
    d.c.k<PointsRedeemResponse> redeemPoints(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken, @h.z.a_2 PointsRedeemBody pointsRedeemBody);

    @h.z.e_2("events")
    d.c.k<List<EventResponse>> getEvents(@q("api_token") String apiToken);

    /**
     * getVolunteerData, volunteer and sendContactUsData all use forms/{FORM_UUID}/entries, so the
     * formUuid passed decides which form is read or written.
     */
    @h.z.e_2("forms/{FORM_UUID}/entries")
    h.b_2<VolunteerSubmissionsResponse> getVolunteerData(@p("FORM_UUID") String formUuid, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.l("forms/{FORM_UUID}/entries")
    h.b_2<z> volunteer(@p("FORM_UUID") String formUuid, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken, @h.z.a_2 VolunteerBody volunteerBody);

    @h.z.e_2("forms")
    h.b_2<List<FormsDataResponse.FormData>> getFormsData(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.l("profile")
    d.c.k<ProfileResponse> updateProfile(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken, @h.z.a_2 ProfileUpdateBody profileUpdateBody);

    @h.z.l("login")
    d.c.k<r<z>> verify(@q("api_token") String apiToken, @h.z.a_2 ProfileVerificationBody profileVerificationBody);

    @h.z.e_2("newsfeed")
    h.b_2<z> getNewsFeed(@q("api_token") String apiToken);

    @h.z.l("forms/{FORM_UUID}/entries")
    h.b_2<ContactUsResponse> sendContactUsData(@p("FORM_UUID") String formUuid, @h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken, @h.z.a_2 ContactUsBody contactUsBody);

    @h.z.e_2("profile")
    d.c.k<ProfileResponse> getProfile(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    @h.z.l("logout")
    d.c.k<ProfileLogoutResponse> logout(@h.z.h_2("Authorization") String authorization, @q("api_token") String apiToken);

    /**
     * Each helper fills in omitted arguments. Bit value 1<<n in mask marks the zero-based
     * parameter n as omitted. Only apiToken is ever defaulted, to "YOUR_API_TOKEN", and no other
     * bit is read, so authorization and body are always passed as given. A non-null marker always
     * throws UnsupportedOperationException.
     */
    public static final class DefaultImpls {
        /**
         * apiToken is parameter 1, so mask 2 or 3 defaults it, while mask 0 or 1 sends the
         * caller's value.
         */
        public static /* synthetic */ d.c.k attributePoints$default(ApiService apiService, String authorization, String apiToken, PointsAttributionBody pointsAttributionBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.attributePoints(authorization, apiToken, pointsAttributionBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: attributePoints");
        }

        /**
         * apiToken is parameter 2, after formUuid and authorization, so mask 4 defaults it and
         * mask 3 does not.
         */
        public static /* synthetic */ h.b_2 getVolunteerData$default(ApiService apiService, String formUuid, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getVolunteerData(formUuid, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVolunteerData");
        }

        /**
         * apiToken comes first here, so bit value 1 defaults it. The body is never altered.
         */
        public static /* synthetic */ d.c.k verify$default(ApiService apiService, String apiToken, ProfileVerificationBody profileVerificationBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.verify(apiToken, profileVerificationBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: verify");
        }

        /**
         * Only bit value 2 is read, and it defaults apiToken.
         */
        public static /* synthetic */ d.c.k redeemPoints$default(ApiService apiService, String authorization, String apiToken, PointsRedeemBody pointsRedeemBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.redeemPoints(authorization, apiToken, pointsRedeemBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: redeemPoints");
        }

        /**
         * Only bit value 2 is read, and it defaults apiToken.
         */
        public static /* synthetic */ h.b_2 getFormsData$default(ApiService apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getFormsData(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFormsData");
        }

        /**
         * Only bit value 2 is read, and it defaults apiToken.
         */
        public static /* synthetic */ d.c.k logout$default(ApiService apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.logout(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logout");
        }

        /**
         * Only bit value 4 is read, because apiToken follows eventId and authorization.
         */
        public static /* synthetic */ d.c.k cancelRegistrationForEvent$default(ApiService apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.cancelRegistrationForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelRegistrationForEvent");
        }

        /**
         * Only bit value 2 is read, and it defaults apiToken.
         */
        public static /* synthetic */ d.c.k getProfile$default(ApiService apiService, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getProfile(authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getProfile");
        }

        /**
         * Only bit value 4 is read, because apiToken follows formUuid and authorization.
         */
        public static /* synthetic */ h.b_2 sendContactUsData$default(ApiService apiService, String formUuid, String authorization, String apiToken, ContactUsBody contactUsBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.sendContactUsData(formUuid, authorization, apiToken, contactUsBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendContactUsData");
        }

        /**
         * Only bit value 4 is read, because apiToken follows formUuid and authorization.
         */
        public static /* synthetic */ h.b_2 volunteer$default(ApiService apiService, String formUuid, String authorization, String apiToken, VolunteerBody volunteerBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.volunteer(formUuid, authorization, apiToken, volunteerBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: volunteer");
        }

        /**
         * apiToken is the sole parameter, so mask 1 defaults it.
         */
        public static /* synthetic */ d.c.k getEvents$default(ApiService apiService, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getEvents(apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getEvents");
        }

        /**
         * apiToken comes first, so bit value 1 defaults it.
         */
        public static /* synthetic */ d.c.k login$default(ApiService apiService, String apiToken, ProfileLoginBody profileLoginBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.login(apiToken, profileLoginBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: login");
        }

        /**
         * Only bit value 4 is read, because apiToken follows eventId and authorization.
         */
        public static /* synthetic */ d.c.k registerForEvent$default(ApiService apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.registerForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: registerForEvent");
        }

        /**
         * apiToken is the sole parameter, so mask 1 defaults it.
         */
        public static /* synthetic */ h.b_2 getNewsFeed$default(ApiService apiService, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 1) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.getNewsFeed(apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getNewsFeed");
        }

        /**
         * Only bit value 2 is read, and it defaults apiToken.
         */
        public static /* synthetic */ d.c.k updateProfile$default(ApiService apiService, String authorization, String apiToken, ProfileUpdateBody profileUpdateBody, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 2) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.updateProfile(authorization, apiToken, profileUpdateBody);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateProfile");
        }

        /**
         * Only bit value 4 is read, because apiToken follows eventId and authorization.
         */
        public static /* synthetic */ d.c.k checkInForEvent$default(ApiService apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.checkInForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: checkInForEvent");
        }

        /**
         * Only bit value 4 is read, because apiToken follows eventId and authorization.
         */
        public static /* synthetic */ d.c.k cancelCheckInForEvent$default(ApiService apiService, String eventId, String authorization, String apiToken, int mask, Object marker) {
            if (marker == null) {
                if ((mask & 4) != 0) {
                    apiToken = "YOUR_API_TOKEN";
                }
                return apiService.cancelCheckInForEvent(eventId, authorization, apiToken);
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: cancelCheckInForEvent");
        }
    }
}
