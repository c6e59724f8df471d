/*
 * Declares the app's remote API: contact, volunteer, forms and news calls, login, logout and
 * profile calls, points attribution and redemption, and event registration and check-in with their
 * cancellations. Callers get one shared implementation through getInstance. It builds an
 * ApiDataSource from the first context it receives and returns that same object on every later
 * call. Several calls pass appId, signature and timestamp values next to the user data. Most
 * session calls take a sessionToken string instead of credentials.
 */
package com.alsania.android.data

import android.content.Context
import com.alsania.android.data.model.ContactUsResponse
import com.alsania.android.data.model.EventCheckInCancellationResponse
import com.alsania.android.data.model.EventCheckInResponse
import com.alsania.android.data.model.EventRegistrationCancellationResponse
import com.alsania.android.data.model.EventRegistrationResponse
import com.alsania.android.data.model.EventResponse
import com.alsania.android.data.model.FormsDataResponse
import com.alsania.android.data.model.JsonNewsFeed
import com.alsania.android.data.model.PointsAttributionResponse
import com.alsania.android.data.model.PointsRedeemResponse
import com.alsania.android.data.model.ProfileLoginResponse
import com.alsania.android.data.model.ProfileLogoutResponse
import com.alsania.android.data.model.ProfileResponse
import com.alsania.android.data.model.ProfileVerificationResponse
import com.alsania.android.data.model.VolunteerResponse
import com.alsania.android.data.model.VolunteerSubmissionsResponse
import io.reactivex.Observable
import java.io.IOException

/**
 * The first five calls block and declare IOException. The rest return Observable<...> and declare no
 * checked exception.
 */
interface ApiService {

    @Throws(IOException::class)
    fun sendContactUs(name: String, email: String, message: String, appVersion: String): ContactUsResponse

    /**
     * email may be null; every other field of the submission is required.
     */
    @Throws(IOException::class)
    fun submitVolunteer(
        hash: String,
        name: String,
        zip: String,
        phone: String,
        email: String?,
        checkedActions: List<String>
    ): VolunteerResponse

    @Throws(IOException::class)
    fun getVolunteerSubmissions(hash: String, phone: String): VolunteerSubmissionsResponse

    @Throws(IOException::class)
    fun getFormsData(hash: String): FormsDataResponse

    @Throws(IOException::class)
    fun getNewsFeed(): JsonNewsFeed

    /**
     * timestamp, phone_verification, sso and zip_verification are passed as Int here, whereas
     * updateProfile takes sso as a String.
     */
    fun login(
        appId: String,
        signature: String,
        timestamp: Int,
        user: String,
        password: String,
        phone_verification: Int,
        sso: Int,
        zip_verification: Int
    ): Observable<ProfileLoginResponse>

    fun logout(sessionToken: String): Observable<ProfileLogoutResponse>

    fun getProfile(sessionToken: String): Observable<ProfileResponse>

    /**
     * pointsType may be null, as deal_id may be in redeemPoints.
     */
    fun attributePoints(appId: String, sessionToken: String, pointsType: String?): Observable<PointsAttributionResponse>

    /**
     * firstName is the only nullable parameter here: it carries the address, which may be left out.
     */
    fun updateProfile(
        appId: String,
        signature: String,
        sessionToken: String,
        firstName: String?,
        lastName: String,
        phone: String,
        sso: String,
        extende: Map<String, String>
    ): Observable<ProfileResponse>

    fun redeemPoints(appId: String, sessionToken: String, deal_id: String?): Observable<PointsRedeemResponse>

    fun verifyProfile(
        appId: String,
        signature: String,
        sessionToken: String,
        timestamp: Int,
        phone: String,
        pin: String,
        phone_verification: Int,
        sso: Int,
        zip_verification: Int
    ): Observable<ProfileVerificationResponse>

    /**
     * Each emission is a whole List of events, not one event at a time.
     */
    fun getEvents(): Observable<List<EventResponse>>

    /**
     * Check-in, registration and their two cancellations all take the same sessionToken and
     * eventId pair, each with its own response type.
     */
    fun checkInEvent(sessionToken: String, eventId: String): Observable<EventCheckInResponse>

    fun registerForEvent(sessionToken: String, eventId: String): Observable<EventRegistrationResponse>

    fun cancelEventCheckIn(sessionToken: String, eventId: String): Observable<EventCheckInCancellationResponse>

    fun cancelEventRegistration(sessionToken: String, eventId: String): Observable<EventRegistrationCancellationResponse>

    companion object {
        // Stays null until the first getInstance call and then keeps the object for as long as the
        // process runs.
        private var instance: ApiService? = null

        fun getInstance(context: Context): ApiService {
            if (instance == null) {
                // The context is used only on this first call; later calls ignore their argument
                // and return the first instance.
                instance = ApiDataSource(context)
            }
            // The cast cannot fail, because instance was assigned just above whenever it was null.
            return instance as ApiService
        }
    }
}
