/*
 * Runs Facebook and Twitter sign-in for a login screen and publishes each outcome as a Result
 * through three LiveData streams. For Facebook, loginWithFacebook opens the LoginManager dialog,
 * and the registered FacebookLoginCallback turns its outcome into a Graph "me" profile on
 * profileLiveData. Twitter uses OAuth 1 in two steps. First, loginWithTwitter stores a request
 * token and publishes the authorization URL on uriLiveData. Then onTwitterLogin trades the
 * callback's verifier and that stored token for an access token and a verified user on
 * twitterUserLiveData, so both steps must run on the same instance in that order. Instances come
 * from ViewModelFactory, which reads the Twitter keys from string resources.
 */
package com.alsania.android.presentation.feature.onboarding

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.event.Result
import com.alsania.android.domain.model.FacebookProfile
import com.alsania.android.domain.model.TwitterUser
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.scribejava.apis.TwitterApi
import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.model.OAuth1AccessToken
import com.github.scribejava.core.model.OAuth1RequestToken
import com.github.scribejava.core.model.OAuthRequest
import com.github.scribejava.core.model.Verb
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.dravovo.americafirst.R
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response
import util.log.Logger

/**
 * View model that holds the data for the login screen and exposes methods to activate logins
 */

class LoginViewModel private constructor(
    val callbackManager: CallbackManager,
    config: TwitterConfig
) : ViewModel() {

    /**
     * This callback writes this view model's private LiveData directly; it is registered in init
     * and unregistered in onCleared.
     */
    private val facebookCallbacks = FacebookLoginCallback(this)

    /**
     * Success holding null means the Facebook dialog was cancelled, not that it failed.
     */
    private val _profileLiveData = MutableLiveData<Result<FacebookProfile?>>()
    val profileLiveData: LiveData<Result<FacebookProfile?>> get() = _profileLiveData

    private val _uriLiveData = MutableLiveData<Result<Uri>>()
    val uriLiveData: LiveData<Result<Uri>> get() = _uriLiveData

    private val _twitterUserLiveData = MutableLiveData<Result<TwitterUser>>()
    val twitterUserLiveData: LiveData<Result<TwitterUser>> get() = _twitterUserLiveData

    /**
     * The callback fires only when the host forwards activity results to callbackManager, as the
     * Facebook SDK requires.
     */
    init {
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallbacks)
    }

    private val twitterService = ServiceBuilder(config.apiKey)
        .apiSecret(config.apiSecret)
        .callback(config.callbackUrl)
        .build(TwitterApi.instance())

    /**
     * The request token of the sign-in in progress, kept until the callback brings its verifier.
     */
    private var twitterRequestToken: OAuth1RequestToken? = null

    /**
     * On the IO dispatcher, this signs verify_credentials with the access token and parses a
     * successful body into TwitterUser. An unsuccessful response becomes an HttpException carrying
     * the status code and body and is posted as Error. It returns null whenever it has posted an
     * error, so the caller adds nothing further.
     */
    private suspend fun getTwitterUser(
        oAuthAccessToken: OAuth1AccessToken
    ): TwitterUser? = withContext(Dispatchers.IO) {
        val verifyCredsRequest = OAuthRequest(
            Verb.GET, "https://api.twitter.com/1.1/account/verify_credentials.json?include_email=true"
        )

        try {
            twitterService.signRequest(oAuthAccessToken, verifyCredsRequest)

            twitterService.execute(verifyCredsRequest).let { response ->
                if (response.isSuccessful) {
                    val user = response.body
                    return@withContext Gson().fromJson(user, TwitterUser::class.java)
                } else {
                    // Wrapping the response in a Retrofit HttpException lets observers read the
                    // status code the same way as for other HTTP errors.
                    val error = HttpException(
                        Response.error<Any>(
                            response.code,
                            ResponseBody.create(null, response.body)

                        )
                    )
                    // postValue is used because this runs off the main thread.
                    _twitterUserLiveData.postValue(Result.Error(throwable = error))
                    return@withContext null
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        } catch (e: InterruptedException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        } catch (e: ExecutionException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        }
    }

    /**
     * The string passed in is the oauth_verifier from onTwitterLogin. If loginWithTwitter never
     * stored a request token, this returns null without posting anything.
     */
    private suspend fun getTwitterAccessToken(
        token: String
    ): OAuth1AccessToken? = withContext(Dispatchers.IO) {
        try {
            val requestToken = twitterRequestToken

            requestToken?.let {
                twitterService.getAccessToken(requestToken, token)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        } catch (e: InterruptedException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        } catch (e: ExecutionException) {
            e.printStackTrace()
            _twitterUserLiveData.postValue(Result.Error(throwable = e))
            return@withContext null
        }
    }

    /**
     * Both calls block, hence the IO dispatcher. The token must be saved before the URL is built,
     * because getTwitterAccessToken needs the same token later.
     */
    private suspend fun fetchTwitterAuthUrl(): String = withContext(Dispatchers.IO) {
        // The request token is kept so the access token can be requested after the callback
        twitterRequestToken = twitterService.requestToken
        twitterService.getAuthorizationUrl(twitterRequestToken)
    }

    /**
     * If the callback URI has no oauth_verifier query parameter, nothing is posted at all. Each
     * later null also stops the chain, because the helpers have already posted their own Error.
     */
    fun onTwitterLogin(callBackUri: Uri) {
        val verifier: String? = callBackUri.getQueryParameter("oauth_verifier")
        viewModelScope.launch {
            verifier?.let {
                val accessToken = getTwitterAccessToken(it)
                accessToken?.let {
                    getTwitterUser(it)
                }?.let {
                    // A direct value assignment is allowed here because viewModelScope resumes on
                    // the main thread.
                    _twitterUserLiveData.value = Result.Success(it)
                }
            }
        }
    }

    /**
     * LoginManager has separate overloads for AndroidX fragments, framework fragments and
     * activities, so the type is matched to pick one. Any other type throws. The result arrives
     * later in FacebookLoginCallback, not as a return value.
     */
    fun loginWithFacebook(callContext: Any) {
        when (callContext) {
            is Fragment -> LoginManager.getInstance().logInWithReadPermissions(callContext, listOf("public_profile", "email"))
            is android.app.Fragment -> LoginManager.getInstance().logInWithReadPermissions(callContext, listOf("public_profile", "email"))
            is Activity -> LoginManager.getInstance().logInWithReadPermissions(callContext, listOf("public_profile", "email"))
            else -> throw IllegalArgumentException("$callContext is not an Activity or Fragment")
        }
    }

    /**
     * This relies on the current access token that LoginManager set after a successful login, and
     * asks Graph for the listed profile fields.
     */
    private suspend fun getFaceBookLoginData(): FacebookProfile {
        return withContext(Dispatchers.IO) {
            val accessToken = AccessToken.getCurrentAccessToken()
            val requestBundle = Bundle().apply {
                putString("fields", "id,name,first_name,middle_name,last_name,link,email")
                putString("access_token", accessToken.token)
            }
            val graphRequest = GraphRequest.newMeRequest(accessToken, null).apply { parameters = requestBundle }
            val response = try {
                graphRequest.executeAndWait()
            } catch (e: IllegalArgumentException) {
                // Rewrapping as FacebookException lets the callback's catch block route this
                // failure to onError.
                throw FacebookException(e)
            }

            // A Graph error is thrown first, then a null JSON body is thrown. Only a response that
            // has JSON and no error reaches parsing.
            response.error?.exception?.let {
                throw it
            } ?: response.jsonObject ?: throw FacebookException("null returned for Facebook user data request")

            try {
                Gson().fromJson(response.jsonObject?.toString(), FacebookProfile::class.java)
            } catch (t: JsonSyntaxException) {
                Logger.exception(t)
                throw FacebookException(t)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops the LoginManager singleton from delivering results into this cleared
        // view model.
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    fun loginWithTwitter() {
        // Any exception while getting the URL, not only an I/O failure, is published as Error on
        // uriLiveData.
        viewModelScope.launch {
            try {
                val uriString = fetchTwitterAuthUrl()
                _uriLiveData.value = Result.Success(Uri.parse(uriString))
            } catch (e: Exception) {
                Logger.error("onError: $e")
                _uriLiveData.postValue(Result.Error(e))
            }
        }
    }

    /**
     * The factory returns a LoginViewModel whatever modelClass is asked for. The Twitter keys are
     * read once, when the factory is built.
     */
    class ViewModelFactory (context: Context, private val fbCallbackManager: CallbackManager): ViewModelProvider.NewInstanceFactory() {

        private val config = TwitterConfig(context.getString(R.string.twitter_api_key),
                                           context.getString(R.string.twitter_api_secret),
                                           context.getString(R.string.twitter_callbackurl))
        override fun <T: ViewModel> create(modelClass: Class<T>): T = LoginViewModel(fbCallbackManager, config) as T
    }

    class FacebookLoginCallback(private val viewModel: LoginViewModel) : FacebookCallback<LoginResult> {

        /**
         * Only FacebookException is caught and routed to onError; any other exception from the
         * profile fetch is left to the coroutine scope.
         */
        override fun onSuccess(loginResult: LoginResult) {
            Logger.debug("LoginResult= $loginResult")
            viewModel.viewModelScope.launch {
                try {
                    val fbProfile = viewModel.getFaceBookLoginData()
                    viewModel._profileLiveData.value = Result.Success(fbProfile)
                } catch (e: FacebookException) {
                    onError(e)
                }
            }
        }

        override fun onCancel() {
            // Cancellation is reported as Success(null) rather than as Error.
            viewModel._profileLiveData.postValue(Result.Success(null))
        }

        override fun onError(error: FacebookException) {
            Logger.error("onError: $error")
            viewModel._profileLiveData.postValue(Result.Error(error))
        }
    }
}
