/*
 * Adapts the ApiEndpoints Retrofit interface to the ApiService contract over one OkHttp client
 * that has a disk cache and a Gson converter. Each method builds its request body, passes the
 * access token in bearer form together with API_TOKEN, and either returns an RxJava Observable or
 * runs the call at once and returns the parsed result. Several Observable methods turn a JSON
 * error body into an ordinary emitted response instead of an error. The gson instance is shared by
 * the Retrofit converter and by the hand-written parsing of error and raw bodies, so both decode
 * dates the same way.
 */
package com.alsania.android.data

import android.content.Context
import com.alsania.android.data.model.ContactUsBody
import com.alsania.android.data.model.ContactUsResponse
import com.alsania.android.data.model.EventCheckInCancellationResponse
import com.alsania.android.data.model.EventCheckInResponse
import com.alsania.android.data.model.EventRegistrationCancellationResponse
import com.alsania.android.data.model.EventRegistrationResponse
import com.alsania.android.data.model.EventResponse
import com.alsania.android.data.model.FormsDataResponse
import com.alsania.android.data.model.JsonNewsFeed
import com.alsania.android.data.model.PointsAttributionBody
import com.alsania.android.data.model.PointsAttributionResponse
import com.alsania.android.data.model.PointsRedeemBody
import com.alsania.android.data.model.PointsRedeemResponse
import com.alsania.android.data.model.ProfileAnalytics
import com.alsania.android.data.model.ProfileAnalytics.DeviceData
import com.alsania.android.data.model.ProfileLoginBody
import com.alsania.android.data.model.ProfileLoginResponse
import com.alsania.android.data.model.ProfileLogoutResponse
import com.alsania.android.data.model.ProfileMetadata
import com.alsania.android.data.model.ProfileResponse
import com.alsania.android.data.model.ProfileUpdateBody
import com.alsania.android.data.model.ProfileVerificationBody
import com.alsania.android.data.model.ProfileVerificationResponse
import com.alsania.android.data.model.VolunteerBody
import com.alsania.android.data.model.VolunteerResponse
import com.alsania.android.data.model.VolunteerSubmissionsResponse
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.Date
import java.util.TimeZone

class ApiDataSource constructor(context: Context) : ApiService {

    /**
     * Decodes every Date field through DateTypeAdapter. It serves both Retrofit's converter and
     * the direct fromJson calls below, so error bodies and raw bodies are read with the same date
     * handling.
     */
    private val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, DateTypeAdapter())
            .create()

    /**
     * Assigned once in init from retrofit.create; every endpoint method below calls through it.
     */
    private val apiService: ApiEndpoints

    init {
        // Only the application context is used, and only to find the cache directory; it is not
        // kept after init.
        val context = context.applicationContext
        val httpCacheDirectory = context.cacheDir
        // 10 * 1024 * 1024 = 10,485,760 bytes, which becomes the cap on the OkHttp response cache.
        var cacheSize = 10 * 1024 * 1024// 10 MiB
        // Application interceptors run in the order they are added, so StethoInterceptor sees each
        // request after AcceptHeaderInterceptor has handled it.
        val client = OkHttpClient.Builder()
                .cache(Cache(httpCacheDirectory, cacheSize.toLong()))
                .addInterceptor(AcceptHeaderInterceptor())
                .addInterceptor(StethoInterceptor())
                .build()

        // The Gson converter decodes typed bodies, and the RxJava2 adapter lets endpoint methods
        // return Observables; methods declared with Call are run with execute instead.
        val retrofit = Retrofit.Builder()
                .baseUrl(com.dravovo.americafirst.BuildConfig.CAMPAIGN_API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        apiService = retrofit.create(ApiEndpoints::class.java)

        // Sets both shared formats to UTC whenever an instance is built, so dates formatted
        // through DateFormats use UTC from then on.
        DateFormats.getDateTimeFormat().timeZone = TimeZone.getTimeZone("UTC")
        DateFormats.getIsoDateFormat().timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun attributePoints(
        accessToken: String,
        action: String,
        message: String?
    ): Observable<PointsAttributionResponse> {
        val body = PointsAttributionBody(action, message)
        // No error recovery is added here, so a non-2xx reply reaches the subscriber as an
        // HttpException from the RxJava adapter.
        return apiService.attributePoints(bearerToken(accessToken), API_TOKEN, body)
    }

    override fun cancelEventCheckIn(
        accessToken: String,
        eventUuid: String
    ): Observable<EventCheckInCancellationResponse> {
        // The error mapping below is the same one used by cancelEventRegistration, checkInEvent
        // and registerForEvent; only the response type differs.
        return apiService.cancelCheckInForEvent(eventUuid, bearerToken(accessToken), API_TOKEN)
                .onErrorResumeNext(object : Function<Throwable, Observable<EventCheckInCancellationResponse>> {
                    override fun apply(t: Throwable): Observable<EventCheckInCancellationResponse> {
                        if (t is HttpException) {
                            // string() consumes the error body, so it can be read only once, here.
                            val body = t.response()?.errorBody()?.string()
                            // A null or empty error body leaves nothing to parse, so the original
                            // error is rethrown.
                            if (!body.isNullOrEmpty()) {
                                try {
                                    val response = gson.fromJson(body, EventCheckInCancellationResponse::class.java)
                                    // Only a body with non-null errors becomes a normal emission.
                                    // For example, a 409 whose JSON carries errors is emitted as a
                                    // value and then completes, but a 409 whose JSON lacks errors
                                    // is rethrown as the original HttpException.
                                    if (response.errors != null) {
                                        return Observable.just(response)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    // throw the original exception
                                }
                            }
                        }
                        // Any error that is not an HttpException, such as a network IOException,
                        // passes through unchanged.
                        throw t
                    }

                })
    }

    override fun cancelEventRegistration(
        accessToken: String,
        eventUuid: String
    ): Observable<EventRegistrationCancellationResponse> {
        // Same recovery as cancelEventCheckIn: a JSON error body with non-null errors is emitted
        // as a value, and anything else rethrows the original throwable.
        return apiService.cancelRegistrationForEvent(eventUuid, bearerToken(accessToken), API_TOKEN)
                .onErrorResumeNext(object : Function<Throwable, Observable<EventRegistrationCancellationResponse>> {
                    override fun apply(t: Throwable): Observable<EventRegistrationCancellationResponse> {
                        if (t is HttpException) {
                            val body = t.response()?.errorBody()?.string()
                            if (!body.isNullOrEmpty()) {
                                try {
                                    val response = gson.fromJson(body, EventRegistrationCancellationResponse::class.java)
                                    if (response.errors != null) {
                                        return Observable.just(response)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    // throw the original exception
                                }
                            }
                        }
                        throw t
                    }

                })
    }

    override fun checkInEvent(
        accessToken: String,
        eventUuid: String
    ): Observable<EventCheckInResponse> {
        // Same recovery as cancelEventCheckIn, parsed as EventCheckInResponse.
        return apiService.checkInForEvent(eventUuid, bearerToken(accessToken), API_TOKEN)
                .onErrorResumeNext(object : Function<Throwable, Observable<EventCheckInResponse>> {
                    override fun apply(t: Throwable): Observable<EventCheckInResponse> {
                        if (t is HttpException) {
                            val body = t.response()?.errorBody()?.string()
                            if (!body.isNullOrEmpty()) {
                                try {
                                    val response = gson.fromJson(body, EventCheckInResponse::class.java)
                                    if (response.errors != null) {
                                        return Observable.just(response)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    // throw the original exception
                                }
                            }
                        }
                        throw t
                    }

                })
    }

    /**
     * Pulls the whole source into one okio Buffer in chunks of up to 8192 bytes and stops once the
     * source reports it is exhausted. The whole body is therefore held in memory before it is
     * decoded.
     */
    private fun readBody(body: ResponseBody): String {
        val source = body.source()
        val sb = StringBuilder()
        val buffer = okio.Buffer()
        while (!source.exhausted()) {
            source.read(buffer, 8192)
        }
        // decode once so multi-byte characters are not split at chunk boundaries
        sb.append(buffer.readUtf8())
        return sb.toString()
    }

    /**
     * Public so that a JSON string obtained some other way is parsed with the same date adapter as
     * getNewsFeed.
     */
    fun parseNewsFeed(json: String): JsonNewsFeed {
        return gson.fromJson(json, JsonNewsFeed::class.java)
    }

    private fun parseProfileLogin(responseCode: Int, data: String?): ProfileLoginResponse {
        // Gson returns null for null or empty input, so a missing body becomes a
        // JsonSyntaxException. Callers rely on that exception to fall back to HttpException.
        val profileLoginResponse = gson.fromJson(data, ProfileLoginResponse::class.java)
                ?: throw JsonSyntaxException("Empty body")
        // Stores the HTTP status so that callers can tell, for example, a 200 from a 4xx that
        // still parsed.
        profileLoginResponse.responseCode = responseCode
        return profileLoginResponse
    }

    /**
     * Same contract as parseProfileLogin: null or empty data throws JsonSyntaxException, and the
     * status code is copied onto the result.
     */
    private fun parseProfileVerification(responseCode: Int, data: String?): ProfileVerificationResponse {
        val profileVerificationResponse = gson.fromJson(data, ProfileVerificationResponse::class.java)
                ?: throw JsonSyntaxException("Empty body")
        profileVerificationResponse.responseCode = responseCode
        return profileVerificationResponse
    }

    /**
     * Same contract as parseProfileLogin, used by the blocking submitVolunteer.
     */
    private fun parseVolunteer(responseCode: Int, data: String?): VolunteerResponse {
        val volunteerResponse = gson.fromJson(data, VolunteerResponse::class.java)
                ?: throw JsonSyntaxException("Empty body")
        volunteerResponse.responseCode = responseCode
        return volunteerResponse
    }

    /**
     * For example, "abc" becomes "Bearer abc"; every authenticated endpoint receives this form and
     * not the bare token.
     */
    private fun bearerToken(accessToken: String): String {
        return "Bearer $accessToken"
    }

    /**
     * Needs no access token; only API_TOKEN is sent.
     */
    override fun getEvents(): Observable<List<EventResponse>> {
        return apiService.getEvents(API_TOKEN)
    }

    override fun login(
        phoneNumber: String,
        adId: String,
        deviceType: Int,
        deviceName: String,
        brand: String,
        modelHeight: Int,
        modelWidth: Int,
        variant: Int
    ): Observable<ProfileLoginResponse> {
        val deviceData = DeviceData(adId, deviceType, deviceName, brand, modelHeight, modelWidth)
        // variant is passed as resendNumber, and the device details travel inside the analytics
        // metadata.
        val profileLoginBody = ProfileLoginBody(phoneNumber, resendNumber = variant, metadata = ProfileAnalytics(deviceData))
        // The endpoint emits the raw Response<ResponseBody>, so non-2xx replies arrive here as
        // values rather than errors, and the map decides how each one is handled.
        return apiService.login(API_TOKEN, profileLoginBody)
                .map(object : Function<Response<ResponseBody>, ProfileLoginResponse> {
                    override fun apply(response: Response<ResponseBody>): ProfileLoginResponse {
                        // On a 2xx reply, a parse failure, including an empty body, propagates as
                        // JsonSyntaxException and is not converted.
                        return if (response.isSuccessful) {
                            parseProfileLogin(response.code(), response.body()?.string())
                        } else {
                            try {
                                // A non-2xx reply with a parseable JSON body is returned with its
                                // status, for example 401. If the body is not JSON or is empty, an
                                // HttpException carrying that response is thrown instead.
                                parseProfileLogin(response.code(), response.errorBody()?.string())
                            } catch (e: JsonSyntaxException) {
                                // handle error response exception
                                throw HttpException(response)
                            }
                        }
                    }
                })
    }

    /**
     * No error recovery: HTTP failures reach the subscriber as errors.
     */
    override fun logout(accessToken: String): Observable<ProfileLogoutResponse> {
        return apiService.logout(bearerToken(accessToken), API_TOKEN)
    }

    override fun redeemPoints(
        accessToken: String,
        rewardType: String,
        message: String?
    ): Observable<PointsRedeemResponse> {
        val body = PointsRedeemBody(rewardType, message)
        // Like attributePoints: the reward type and optional message go in the body, and failures
        // are not remapped.
        return apiService.redeemPoints(bearerToken(accessToken), API_TOKEN, body)
    }

    override fun registerForEvent(
        accessToken: String,
        eventUuid: String
    ): Observable<EventRegistrationResponse> {
        // Same recovery as cancelEventCheckIn, parsed as EventRegistrationResponse.
        return apiService.registerForEvent(eventUuid, bearerToken(accessToken), API_TOKEN)
                .onErrorResumeNext(object : Function<Throwable, Observable<EventRegistrationResponse>> {
                    override fun apply(t: Throwable): Observable<EventRegistrationResponse> {
                        if (t is HttpException) {
                            val body = t.response()?.errorBody()?.string()
                            if (!body.isNullOrEmpty()) {
                                try {
                                    val response = gson.fromJson(body, EventRegistrationResponse::class.java)
                                    if (response.errors != null) {
                                        return Observable.just(response)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    // throw the original exception
                                }
                            }
                        }
                        throw t
                    }

                })
    }

    override fun verifyProfile(
        phoneNumber: String,
        verificationCode: String,
        adId: String,
        deviceType: Int,
        deviceName: String,
        brand: String,
        modelHeight: Int,
        modelWidth: Int,
        variant: Int
    ): Observable<ProfileVerificationResponse> {
        val deviceData = DeviceData(adId, deviceType, deviceName, brand, modelHeight, modelWidth)
        // Unlike login, the literal "android" and variant are passed positionally, along with the
        // same device metadata built from the same fields.
        val profileVerificationBody =
            ProfileVerificationBody(
                phoneNumber,
                verificationCode,
                "android",
                variant,
                ProfileAnalytics(deviceData)
            )
        // Handled exactly like login: 2xx parse failures propagate, and non-2xx replies are parsed
        // or turned into an HttpException.
        return apiService.verify(API_TOKEN, profileVerificationBody)
                .map(object : Function<Response<ResponseBody>, ProfileVerificationResponse> {
                    override fun apply(response: Response<ResponseBody>): ProfileVerificationResponse {
                        return if (response.isSuccessful) {
                            parseProfileVerification(response.code(), response.body()?.string())
                        } else {
                            try {
                                parseProfileVerification(response.code(), response.errorBody()?.string())
                            } catch (e: JsonSyntaxException) {
                                // handle error response exception
                                throw HttpException(response)
                            }
                        }
                    }
                })
    }

    /**
     * No error recovery; the typed body is decoded by the Gson converter.
     */
    override fun getProfile(accessToken: String): Observable<ProfileResponse> {
        return apiService.getProfile(bearerToken(accessToken), API_TOKEN)
    }

    override fun updateProfile(
        accessToken: String,
        firstName: String,
        lastName: String,
        phone: String?,
        zipCode: String,
        email: String,
        deviceId: String,
        likes: Map<String, String>
    ): Observable<ProfileResponse> {
        // Device id and likes are grouped into ProfileMetadata; phone is the only nullable field.
        val profileUpdateBody = ProfileUpdateBody(
            firstName,
            lastName,
            phone,
            zipCode,
            email,
            ProfileMetadata(deviceId, likes)
        )
        // Looser than the event methods: a parseable error body is emitted whenever the HTTP
        // response exists, not only when errors is set.
        return apiService.updateProfile(bearerToken(accessToken), API_TOKEN, profileUpdateBody)
                .onErrorResumeNext(object : Function<Throwable, Observable<ProfileResponse>> {
                    override fun apply(t: Throwable): Observable<ProfileResponse> {
                        if (t is HttpException) {
                            val body = t.response()?.errorBody()?.string()
                            if (!body.isNullOrEmpty()) {
                                try {
                                    val response = gson.fromJson(body, ProfileResponse::class.java)
                                    // Copies the status onto the parsed body. With a response
                                    // present this is non-null, for example 422, so the check
                                    // below passes even when errors is null.
                                    response.responseCode = t.response()?.code()
                                    if (response.errors != null || response.responseCode != null) {
                                        return Observable.just(response)
                                    }
                                } catch (e: JsonSyntaxException) {
                                    // throw the original exception
                                }
                            }
                        }
                        throw t
                    }
                })
    }

    /**
     * Blocks the calling thread on execute, so it must not run on the main thread; transport
     * failures surface as IOException.
     */
    @Throws(IOException::class)
    override fun getNewsFeed(): JsonNewsFeed {
        val httpResponse = apiService.getNewsFeed(API_TOKEN).execute()
        val body = httpResponse.body()
        // Any non-2xx status, or a 2xx with no body, becomes an HttpException and nothing is
        // parsed.
        if (!httpResponse.isSuccessful || body == null) {
            throw HttpException(httpResponse)
        }
        // The body is read to a string first and then parsed with the shared gson.
        return parseNewsFeed(readBody(body))
    }

    @Throws(IOException::class)
    override fun sendContactUs(
        accessToken: String,
        formUuid: String,
        state: String,
        comments: String
    ): ContactUsResponse {
        val body = ContactUsBody(state, comments)
        // Runs synchronously; the reply is decoded directly to ContactUsResponse by the Gson
        // converter.
        val httpResponse = apiService.sendContactUsData(formUuid, bearerToken(accessToken), API_TOKEN, body)
                .execute()
        val response = httpResponse.body()
        // Throws HttpException both for non-2xx statuses and for a 2xx with no body, so a returned
        // value is always non-null.
        if (!httpResponse.isSuccessful || response == null) {
            throw HttpException(httpResponse)
        }
        return response
    }

    @Throws(IOException::class)
    override fun getFormsData(accessToken: String): FormsDataResponse {
        // Only IOException from execute escapes; HTTP failures do not throw.
        val httpResponse = apiService.getFormsData(bearerToken(accessToken), API_TOKEN).execute()
        if (httpResponse.isSuccessful) {
            val formsData = httpResponse.body()
            if (formsData != null) {
                return FormsDataResponse(formsData)
            }
        }
        // Reached on any non-2xx status or a null body, so callers cannot tell "no forms" from a
        // failed request.
        return FormsDataResponse(emptyList())
    }

    @Throws(IOException::class)
    override fun submitVolunteer(
        accessToken: String,
        formUuid: String,
        address: String,
        city: String,
        timeZone: String?,
        types: List<String>
    ): VolunteerResponse {
        // timeZone may be null, and types is sent as given, empty or not.
        val body = VolunteerBody(address, city, timeZone, types)
        val httpResponse = apiService.volunteer(formUuid, bearerToken(accessToken), API_TOKEN, body)
                .execute()
        // Mirrors login but blocking: a 2xx body that fails to parse throws JsonSyntaxException.
        if (httpResponse.isSuccessful) {
            return parseVolunteer(httpResponse.code(), httpResponse.body()?.string())
        } else {
            try {
                // A non-2xx with a JSON body returns a VolunteerResponse with that status; a body
                // that is empty or not JSON throws HttpException.
                return parseVolunteer(httpResponse.code(), httpResponse.errorBody()?.string())
            } catch (e: JsonSyntaxException) {
                throw HttpException(httpResponse)
            }
        }
    }

    @Throws(IOException::class)
    override fun getVolunteerSubmissions(
        accessToken: String,
        formUuid: String
    ): VolunteerSubmissionsResponse {
        val httpResponse = apiService.getVolunteerData(formUuid, bearerToken(accessToken), API_TOKEN)
                .execute()
        // Non-2xx statuses throw at once, without reading the error body.
        if (!httpResponse.isSuccessful) {
            throw HttpException(httpResponse)
        }
        // A 2xx with no body also throws, so the result is never null.
        return httpResponse.body() ?: throw HttpException(httpResponse)
    }

    private companion object {
        // Sent as the api_token query parameter of every call.
        const val API_TOKEN = "YOUR_API_TOKEN"
    }
}
