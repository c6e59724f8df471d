/*
 * Runs the phone login, verification, profile, points and logout flows. Each public action starts
 * one Rx request through ApiService, subscribed on the injected IO scheduler and observed on the
 * main-thread scheduler, and turns the reply into a Result published on one LiveData. Every state
 * except profileFetchState wraps that Result in an Event. Successful replies write back into
 * UserRepository: the JWT after verification, point totals, and the mapped profile, events,
 * rewards and likes after a profile fetch or update. The calls other than requestLoginCode and
 * verifyPhone need a stored userData, which saveUserData creates or updates, and every
 * subscription lives in one CompositeDisposable released in onCleared.
 */
package app.feature.pastevents

import android.app.Application
import android.content.res.Resources
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.network.ConnectionException
import app.event.PointsBalance
import app.event.ProfileMapper
import app.event.ProfileVerification
import app.event.Result
import app.event.Result.Success
import app.event.UserProfile
import app.event.UserRepository
import app.event2.Event
import app.resources.ResourceProvider
import app.resources.StringResources
import app.ui.util.AppSchedulerProvider
import app.ui.util.NetworkUtils
import app.ui.util.SchedulerProvider
import com.alsania.android.data.ApiService
import com.alsania.android.data.model.AttributionAction
import com.alsania.android.data.model.ProfileResponse
import com.alsania.android.data.model.RewardType
import com.alsania.android.domain.model.UserData
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.dravovo.americafirst.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ProfileViewModelFactory below supplies the app-wide instances. The scheduler provider decides
 * which threads the request chains run on and deliver to.
 */
class ProfileViewModel(
    application: Application,
    private val apiRepository: ApiService,
    private val schedulers: SchedulerProvider,
    private val profileRepository: UserRepository,
    private val resourceProvider: ResourceProvider,
) : AndroidViewModel(application) {

    /**
     * Collects every subscription started below so that onCleared can dispose them together. A
     * CompositeDisposable that is already disposed also disposes anything added to it later.
     */
    private val disposables = CompositeDisposable()

    /**
     * Each flow has a private mutable holder and a public read-only getter. The Event wrapper is
     * applied when the value is posted, not by the getter.
     */
    private val phoneLoginState = MutableLiveData<Event<Result<String>>?>()
    fun getPhoneLoginState(): LiveData<Event<Result<String>>?> = phoneLoginState
    private val verifyState = MutableLiveData<Event<Result<ProfileVerification>>?>()
    fun getVerifyState(): LiveData<Event<Result<ProfileVerification>>?> = verifyState
    private val logoutState = MutableLiveData<Event<Result<String>>?>()
    fun getLogoutState(): LiveData<Event<Result<String>>?> = logoutState
    private val profileUpdateState = MutableLiveData<Event<Result<UserProfile>>?>()
    fun getProfileUpdateState(): LiveData<Event<Result<UserProfile>>?> = profileUpdateState
    private val errorListState = MutableLiveData<Result<List<String>>?>()
    private val pointsState = MutableLiveData<Event<Result<PointsBalance>>?>()
    fun getPointsState(): LiveData<Event<Result<PointsBalance>>?> = pointsState
    private val redeemState = MutableLiveData<Event<Result<Unit>>?>()
    fun getRedeemState(): LiveData<Event<Result<Unit>>?> = redeemState
    private val tokenListState = MutableLiveData<Result<List<String>>?>()
    private val profileFetchState = MutableLiveData<Result<UserProfile>?>()
    fun getProfileFetchState(): LiveData<Result<UserProfile>?> = profileFetchState

    /**
     * Sent with login, verification and profile updates. It keeps its initial value until
     * fetchAdvertisingId finishes, and a failed lookup leaves it unchanged.
     */
    private var advertisingId: String = ""

    init {
        // The lookup runs once per ViewModel in viewModelScope, so it is cancelled with the
        // ViewModel. Requests made before it completes send whatever advertisingId held at that
        // moment.
        viewModelScope.launch { fetchAdvertisingId() }
    }

    private suspend fun fetchAdvertisingId() {
        // AdvertisingIdClient blocks and refuses to run on the main thread, so the lookup uses the
        // IO dispatcher. The four caught exceptions are only logged.
        withContext(Dispatchers.IO) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplication())
                advertisingId = adInfo.id
            } catch (e: IOException) {
                Timber.e(e)
            } catch (e: IllegalStateException) {
                Timber.e(e)
            } catch (e: GooglePlayServicesNotAvailableException) {
                Timber.e(e)
            } catch (e: GooglePlayServicesRepairableException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Reports an attribution action for points and does nothing when no userData is stored. A
     * reply that has both isSuccess and points saves both totals and publishes the new balance.
     * Any other reply publishes a bare Error.
     */
    fun attributePoints(action: AttributionAction, id: String? = null) {
        val userData = profileRepository.userData
        userData?.let {
            // Only APP_INSTALL forwards the caller's id. For example, attributePoints(APP_INSTALL,
            // "x") sends "x", while any other action with "x" sends null.
            val uId = if (action == AttributionAction.APP_INSTALL) id else null
            disposables.add(
                apiRepository.attributePoints(userData.jwt, action.action, uId)
                    .subscribeOn(schedulers.getIoScheduler())
                    .observeOn(schedulers.getMainThreadScheduler())
                    .subscribe({
                        val points = it.points
                        if (it.isSuccess && points != null) {
                            val balance = PointsBalance(points.current, points.allTime)
                            // savePoints runs before the post, so the repository already holds the
                            // new totals when the balance is queued to observers.
                            savePoints(points.current, points.allTime)
                            pointsState.postValue(Event(Success(balance)))
                        } else {
                            pointsState.postValue(Event(Result.Error()))
                        }
                    },
                        {
                            Timber.e(it)
                            // HTTP failures carry their status code and message. Other throwables,
                            // such as I/O errors, carry no code and only their localized message.
                            when (it) {
                                is HttpException -> pointsState.value = Event(Result.Error(it, it.code(), it.message()))
                                else -> pointsState.value = Event(Result.Error(it, null, it.localizedMessage))
                            }
                        }
                    )
            )
        }
    }

    /**
     * Spends points on a reward and does nothing when no userData is stored. Success publishes
     * only Unit. The remaining totals are written to the repository through savePoints rather than
     * carried in the state.
     */
    fun redeemReward(rewardType: RewardType, id: String? = null) {
        val userData = profileRepository.userData
        userData?.let {
            disposables.add(
                apiRepository.redeemPoints(userData.jwt, rewardType.type, id)
                    .subscribeOn(schedulers.getIoScheduler())
                    .observeOn(schedulers.getMainThreadScheduler())
                    .subscribe({
                        val points = it.points
                        if (it.success && points != null) {
                            savePoints(points.current, points.allTime)
                            redeemState.postValue(Event(Success(Unit)))
                        } else {
                            redeemState.postValue(Event(Result.Error()))
                        }
                    },
                        {
                            Timber.e(it)
                            when (it) {
                                is HttpException -> redeemState.value = Event(Result.Error(it, it.code(), it.message()))
                                else -> redeemState.value = Event(Result.Error(it))
                            }
                        }
                    )
            )
        }
    }

    /**
     * Asks the server to send a login code to the phone number. The device's SDK level, model,
     * brand and full display size go with it. Success needs success == true and responseCode 200.
     * A reply with errors becomes an Error with the code and a message. Any other reply becomes an
     * Error with only the code.
     */
    fun requestLoginCode(phoneNumber: String, metadataType: Int = 0) {
        // Resources.getSystem() gives display metrics for the whole screen without needing an
        // Activity context.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels

        disposables.add(
            apiRepository.login(
                phoneNumber, advertisingId, Build.VERSION.SDK_INT, Build.MODEL, Build.BRAND,
                screenWidth, screenHeight, metadataType
            )
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainThreadScheduler())
                .subscribe({
                    // A null success counts as failure here. For example, success true with code
                    // 201 falls through to the errors branch or the final else.
                    if (it.success == true && it.responseCode == 200) {
                        phoneLoginState.postValue(Event(Result.Success(phoneNumber)))
                    } else if (it.errors != null) {
                        val errorMessage = it.getErrorMessage()
                        Timber.w(errorMessage)
                        val responseCode = it.responseCode
                        // 422 means the server rejected the phone number itself
                        val formattedErrorMessage = when {
                            // Any other code keeps the server's own message from getErrorMessage.
                            responseCode == 422 -> resourceProvider.getString(R.string.invalid_phone_number)
                            else -> errorMessage
                        }
                        phoneLoginState.postValue(Event(Result.Error(null, responseCode, formattedErrorMessage)))
                    } else {
                        Timber.w("Unexpected response with code: ${it.responseCode}")
                        phoneLoginState.postValue(Event(Result.Error(null, it.responseCode,null)))
                    }
                },
                    {
                        Timber.e(it)
                        when (it) {
                            is HttpException -> phoneLoginState.value = Event(Result.Error(it, it.code(), it.message()))
                            else -> phoneLoginState.value = Event(Result.Error(it, null, it.localizedMessage))
                        }
                    }
                )
        )
    }

    /**
     * Exchanges the received code for an access token. The reply is checked in order: first an
     * explicit failure or any error message, then a missing or empty token, and only then success.
     * On success the token is stored through saveUserData before the verification is published
     * with the isNew flag.
     */
    fun verifyPhone(phoneNumber: String, verificationCode: String, metadataType: Int) {
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels

        disposables.add(
            apiRepository.verifyProfile(
                phoneNumber, verificationCode, advertisingId, Build.VERSION.SDK_INT, Build.MODEL,
                Build.BRAND, screenWidth, screenHeight, metadataType
            )
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainThreadScheduler())
                .subscribe({
                    val errorMessage = it.errorMessage
                    val accessToken = it.accessToken
                    // A null isSuccess does not count as failure. So a reply with a null flag, no
                    // error message and a non-empty token still succeeds.
                    if (it.isSuccess == false || errorMessage != null) {
                        if (errorMessage != null) {
                            Timber.w(errorMessage)
                            verifyState.postValue(Event(Result.Error(null,null, errorMessage)))
                        } else {
                            Timber.w("Unexpected response")
                            verifyState.postValue(Event(Result.Error()))
                        }
                    } else if (accessToken.isNullOrEmpty()) {
                        Timber.w("Access token missing")
                        verifyState.postValue(Event(Result.Error()))
                    } else {
                        val verification = ProfileVerification(accessToken, it.isNew)
                        saveUserData(accessToken)
                        verifyState.postValue(Event(Success(verification)))
                    }
                },
                    {
                        // In this handler the HTTP branch passes localizedMessage rather than the
                        // HTTP status message.
                        Timber.e(it)
                        when (it) {
                            is HttpException -> verifyState.value = Event(Result.Error(it, it.code(), it.localizedMessage))
                            else -> verifyState.value = Event(Result.Error(it))
                        }
                    }
                )
        )
    }

    /**
     * Sends the edited profile together with advertisingId and the stored likes. When offline, it
     * publishes a ConnectionException Error at once and makes no request. With no userData it does
     * nothing.
     */
    fun updateProfile(
        firstName: String,
        lastName: String,
        address: String?,
        zipCode: String,
        email: String
    ) {
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            profileUpdateState.value = Event(Result.Error(ConnectionException()))
            return
        }

        val userData = profileRepository.userData
        userData?.let {
            disposables.add(
                apiRepository.updateProfile(
                    userData.jwt, firstName, lastName, address, zipCode, email, advertisingId,
                    profileRepository.likes
                )
                .subscribeOn(schedulers.getIoScheduler())
                .observeOn(schedulers.getMainThreadScheduler())
                .subscribe({
                    val responseCode = it.responseCode
                    // A reply fails if it lists errors or has a non-null code other than 200; a
                    // null code alone is not a failure. For example, no errors with code 200 or
                    // null goes on to applyProfile, while code 500 stops here.
                    if (it.errors != null || (responseCode != null && responseCode != 200)) {
                        val errorMessage = it.getErrorMessage(resourceProvider)
                        profileUpdateState.postValue(Event(Result.Error(null,it.responseCode, errorMessage)))
                        // return@subscribe leaves only the lambda, so applyProfile and the Success
                        // post are skipped for failed replies.
                        return@subscribe
                    }

                    val profile = applyProfile(it)
                    profileUpdateState.postValue(Event(Success(profile)))
                },
                    {
                        profileUpdateState.value = Event(Result.Error(it))
                    }
                )
            )
        }
    }

    /**
     * Disposing first stops pending callbacks from posting into the states. All nine holders are
     * then reset to null, and observers still attached receive that null.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        phoneLoginState.value = null
        verifyState.value = null
        logoutState.value = null
        profileUpdateState.value = null
        errorListState.value = null
        pointsState.value = null
        redeemState.value = null
        tokenListState.value = null
        profileFetchState.value = null
    }

    /**
     * Loads the full profile and stores it through applyProfile. Unlike the other user calls, a
     * missing userData publishes an Error from the run block instead of doing nothing. Results
     * here are plain Result values with no Event wrapper.
     */
    fun fetchProfile() {
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            profileFetchState.value = Result.Error(ConnectionException())
            return
        }

        val userData = profileRepository.userData
        userData?.let {
            disposables.add(
                apiRepository.getProfile(userData.jwt)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        val profile = applyProfile(it)
                        profileFetchState.postValue(Success(profile))
                    },
                        {
                            Timber.e(it)
                            when (it) {
                                is HttpException -> profileFetchState.value = Result.Error(it, it.code(), it.message())
                                else -> profileFetchState.value = Result.Error(it, 200, it.localizedMessage)
                            }
                        }
                    )
            )
        } ?: kotlin.run {
            profileFetchState.value = Result.Error(RuntimeException("User data unavailable"))
        }
    }

    /**
     * Only a successful reply clears the stored userData. On failure the JWT stays, so later calls
     * still find it. A null server message becomes an empty string in the Success.
     */
    fun logout() {
        val userData = profileRepository.userData
        userData?.let {
            disposables.add(
                    apiRepository.logout(userData.jwt)
                        .subscribeOn(schedulers.getIoScheduler())
                        .observeOn(schedulers.getMainThreadScheduler())
                        .subscribe({
                            profileRepository.userData = null
                            logoutState.postValue(Event(Success(it.message ?: "")))
                        },
                            {
                                Timber.e(it)
                                logoutState.value = Event(Result.Error(it))
                            }
                        )
            )
        }
    }

    /**
     * Writes one profile reply into the repository, shared by fetchProfile and updateProfile.
     * Point totals are saved first, with null values skipped. Rewards verification is stored only
     * if mapRewards returns non-null. Events and the user profile are replaced outright, and likes
     * are replaced only when the reply's metadata has them. Returns the mapped profile for the
     * caller to publish.
     */
    private fun applyProfile(profile: ProfileResponse) : UserProfile {
        val points = profile.points
        savePoints(points?.current, points?.allTime)
        val verification = ProfileMapper.mapRewards(profile)
        verification?.let {
            profileRepository.verification = it
        }
        val events = ProfileMapper.mapEvents(profile)
        profileRepository.replaceEvents(events)
        val userProfile = ProfileMapper.mapProfile(profile)
        profileRepository.userProfile = userProfile
        val likes = profile.metadata?.likes
        likes?.let {
            profileRepository.replaceLikes(it)
        }
        return userProfile
    }

    /**
     * A null argument leaves the matching stored value as it was. The current balance goes to
     * pointsBalance and the all-time total goes to lifetimePoints.
     */
    private fun savePoints(current: Long?, allTime: Long?) {
        // Example: savePoints(120, null) sets pointsBalance to 120 and leaves lifetimePoints as it
        // was.
        current?.let {
            profileRepository.pointsBalance = it
        }
        allTime?.let {
            profileRepository.lifetimePoints = it
        }
    }

    /**
     * Keeps any existing UserData object and only swaps its jwt. A new UserData is built from the
     * token only when none is stored. In both cases the object is then assigned back to the
     * repository.
     */
    private fun saveUserData(accessToken: String) {
        val userData = profileRepository.userData?.apply { jwt = accessToken } ?: UserData(accessToken)
        profileRepository.userData = userData
    }

    /**
     * Builds the ViewModel with the app-wide ApiService and UserRepository instances,
     * AppSchedulerProvider and StringResources. create ignores modelClass and always returns a
     * ProfileViewModel cast to T.
     */
    class ProfileViewModelFactory(private val application: Application) : ViewModelProvider.AndroidViewModelFactory(application) {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ProfileViewModel(
                application,
                ApiService.getInstance(application),
                AppSchedulerProvider,
                UserRepository.getInstance(application),
                StringResources
            ) as T
        }
    }
}
