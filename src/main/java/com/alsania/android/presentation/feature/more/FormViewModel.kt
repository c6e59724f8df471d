/*
 * Loads form metadata from the API when the model is created, and later sends the user's feedback
 * or contact-us entry to the form matching that kind. Submission checks connectivity, then looks
 * up the form UUID by title in the cached formsData, fetching it again first if it is missing. It
 * sends on the IO dispatcher and publishes the outcome as a one-shot Event on the LiveData that
 * screens observe. It also turns the profile's state abbreviation into a display name.
 */
package com.alsania.android.presentation.feature.more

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
import com.alsania.android.data.model.FormsDataResponse
import com.dravovo.americafirst.R
import util.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormViewModel(
    application: Application,
    private val apiRepository: ApiService,
    private val profileRepo: UserRepository
) : AndroidViewModel(application) {

    /**
     * Each submission outcome, including early failures, is wrapped in a new Event so an observer
     * handles it once.
     */
    private val formsLiveData = MutableLiveData<Event<Result<FormType>>>()
    private var formsData: FormsDataResponse? = null

    init {
        // Forms are fetched when the model is created, and fetched again on submit if that load
        // has not produced any data.
        viewModelScope.launch {
            getForms()
        }
    }

    // Token of the stored user, or an empty string when there is none
    private val userState: String
        get() = profileRepo.userData?.jwt ?: ""

    private suspend fun callFormApi(formType: FormType, formUuid: String, title: String, comments: String): Result<FormType> {
        return withContext(Dispatchers.IO) {
            try {
                // A success flag that is null counts as a failure, the same as false.
                if (apiRepository.sendContactUs(userState, formUuid, title, comments).success == true) {
                    Result.Success(formType)
                } else {
                    Result.Error()
                }
            } catch (e: Exception) {
                // Any exception thrown by the request becomes an Error result that carries its
                // cause, so the coroutine does not fail.
                Result.Error(e)
            }
        }
    }

    private suspend fun getForms() {
        withContext(Dispatchers.IO) {
            val token = userState
            try {
                // If the request throws, formsData keeps its previous value, which is null when no
                // fetch has ever succeeded.
                formsData = apiRepository.getFormsData(token)
                Logger.log(formsData.toString())
            } catch (e: Exception) {
                Logger.log(e)
            }
        }
    }

    fun submitContactUsForm(state: String, comments: String, formType: FormType) {
        if (!NetworkUtils.isNetworkConnected(getApplication<Application>())) {
            // This result is set at once and no request is made.
            formsLiveData.value = Event(Result.Error(ConnectionException()))
            return
        }

        // Every form type other than FEEDBACK is sent under the contact-us title.
        val formTitle = if (formType == FormType.FEEDBACK) {
            FormsDataResponse.Companion.TITLE.FEEDBACK
        } else {
            FormsDataResponse.Companion.TITLE.CONTACT_US
        }

        // formsData stays null until a fetch succeeds, so it is fetched again here when missing;
        // if that fetch also fails, this ends as the "Form UUID not found" error.
        viewModelScope.launch {
            if (formsData == null) getForms()
            val formUuid = formsData?.findByTitle(formTitle)?.uuid
            if (formUuid.isNullOrEmpty()) {
                // The value can be set directly because viewModelScope runs on the main thread.
                formsLiveData.value = Event(Result.Error(RuntimeException("Form UUID not found")))
                return@launch
            }

            // The user's state string is passed in the title position of callFormApi.
            val result = callFormApi(formType, formUuid, state, comments)
            formsLiveData.postValue(Event(result))
        }
    }

    // Maps the profile's state abbreviation to the full state name
    fun getStateName(): String? {
        val state = profileRepo.userProfile.state
        val stateAbbrs = getApplication<Application>().resources.getStringArray(R.array.state_abbrev_array)
        val stateNames = getApplication<Application>().resources.getStringArray(R.array.state_names_array)

        // indexOf returns -1 for an abbreviation not in the array, so the result is null. The two
        // arrays are read as parallel, so a match at index 2 returns the name at index 2.
        val index = stateAbbrs.indexOf(state)
        return if (index >= 0) stateNames[index] else null
    }

    fun getFormsLiveData(): LiveData<Event<Result<FormType>>> {
        return formsLiveData
    }

    /**
     * The unchecked cast ignores modelClass and always builds a FormViewModel from the shared
     * ApiService and UserRepository instances.
     */
    class Factory(private val app: Application) : ViewModelProvider.AndroidViewModelFactory(app) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return FormViewModel(
                app,
                ApiService.getInstance(app),
                UserRepository.getInstance(app)
            ) as T
        }
    }
}
