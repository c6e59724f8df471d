/*
 * Submits a volunteer sign-up and fetches the roles the user has already signed up for, exposing
 * each outcome through LiveData. Each public call first checks connectivity and posts a
 * ConnectionException error when offline. Otherwise it launches in viewModelScope, runs the
 * request on the IO dispatcher with the stored user's jwt, and sets the result back on the main
 * thread. Submit results are wrapped in Event, while status results are not.
 */
package com.alsania.android.presentation.feature.engage

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.event.Result
import app.event.UserRepository
import app.event2.Event
import app.network.ConnectionException
import app.ui.util.NetworkUtils
import com.alsania.android.data.ApiService
import timber.log.Timber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VolunteerViewModel(
    application: Application,
    private val apiRepository: ApiService,
    private val profileRepo: UserRepository
) : AndroidViewModel(application) {
    /**
     * Nullable so that onCleared can reset it to null.
     */
    private val _submitResult = MutableLiveData<Event<Result<Unit>>?>()
    val submitResult: LiveData<Event<Result<Unit>>?>
        get() = _submitResult

    private val _volunteerStatus = MutableLiveData<Result<List<String>>?>()
    val volunteerStatus: LiveData<Result<List<String>>?>
        get() = _volunteerStatus

    fun submitVolunteer(
        address: String,
        city: String,
        zip: String? = null,
        types: List<String>,
    ) {
        // When offline, no request is made and the error is posted right away.
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            _submitResult.postValue(
                Event(Result.Error(ConnectionException()))
            )
        } else {
            viewModelScope.launch {
                // Assigning value directly is allowed because viewModelScope resumes on the main
                // thread after withContext returns.
                _submitResult.value = Event(
                    callVolunteerApi(address, city, zip, types)
                )
            }
        }
    }

    private suspend fun callVolunteerApi(
        address: String,
        city: String,
        zip: String?,
        roles: List<String>,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // Any exception, including one from the repository lookup, becomes Result.Error carrying
        // the throwable, so nothing is thrown to the caller.
        return@withContext try {
            val respUd = profileRepo.userData
            val jwt = respUd?.jwt ?: ""
            val resp = apiRepository.submitVolunteer(
                jwt,
                "YOUR_APP_UID",
                address,
                city,
                zip,
                roles
            )
            // A null success flag counts as a failure, the same as false.
            if (resp.success == true) {
                Result.Success(Unit)
            } else {
                // The server's message is used when present; without one, a warning is logged and
                // the error carries only the response code.
                resp.getErrorMessage()?.let { message ->
                    Result.Error(errorResponseCode = resp.responseCode, message = message)
                } ?: run {
                    Timber.w("Unexpected response with code: ${resp.responseCode}")
                    Result.Error(errorResponseCode = resp.responseCode)
                }
            }
        } catch (e: Exception) {
            Result.Error(throwable = e)
        }
    }

    /**
     * request the list of types the user is already submitted to volunteer
     */
    fun requestVolunteerStatus() {
        if (!NetworkUtils.isNetworkConnected(getApplication())) {
            _volunteerStatus.postValue(
                Result.Error(ConnectionException())
            )
        } else {
            viewModelScope.launch {
                _volunteerStatus.value =
                    callVolunteerStatusApi()
            }
        }
    }

    private suspend fun callVolunteerStatusApi(): Result<List<String>> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val respUd = profileRepo.userData
                val jwt = respUd?.jwt ?: ""
                val resp = apiRepository.getVolunteerSubmissions(
                    jwt,
                    "YOUR_APP_UID"
                )
                // A null engageList becomes an empty list, so a success always holds a list.
                Result.Success(resp.engageList.orEmpty())
            } catch (e: Exception) {
                Result.Error(throwable = e)
            }
        }

    override fun onCleared() {
        super.onCleared()
        // postValue is used here rather than value, so the null is delivered through the main
        // thread.
        _submitResult.postValue(null)
        _volunteerStatus.postValue(null)
    }

    /**
     * Ignores modelClass and always builds a VolunteerViewModel from the shared ApiService and
     * UserRepository instances, so it should only be requested for this type.
     */
    class ViewModelFactory(private val application: Application) :
        ViewModelProvider.AndroidViewModelFactory(application) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            VolunteerViewModel(
                application,
                ApiService.getInstance(application),
                UserRepository.getInstance(application)
            ) as T
    }
}
