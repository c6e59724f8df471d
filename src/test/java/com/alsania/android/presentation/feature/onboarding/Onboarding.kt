package com.alsania.android.presentation.feature.onboarding

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.launchApp
import com.dravovo.americafirst.runJobIntentWork
import com.dravovo.americafirst.tap
import com.dravovo.americafirst.waitUntil
import org.robolectric.shadows.ShadowDialog

/** The fragment on top of LaunchActivity's container. */
val LaunchActivity.screen: Fragment?
    get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

/**
 * Launches the app and lets it run (the configuration fetches included) until it shows [T]. Unless
 * [signedIn], no user is kept from an earlier test (the user repository outlives a test).
 */
inline fun <reified T : Fragment> startUntil(intent: Intent? = null, signedIn: Boolean = false): LaunchActivity {
    AppServer.server
    if (!signedIn) app.event.UserRepository.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).userData = null
    val activity = launchApp(intent).get() as LaunchActivity
    waitUntil { runJobIntentWork(); activity.screen is T }
    return activity
}

/** From the sign-in screen: the phone number screen, the number, and the consent accepted. */
fun LaunchActivity.requestCode(phone: String) {
    findViewById<View>(R.id.btn_phone_number).tap()
    waitUntil { screen is PhoneEntryFragment && screen!!.view != null }
    requestCodeAgain(phone)
}

/** Launches the app (for [intent]) and signs [phone] in on its phone screens with the code sent by SMS. */
fun signInByPhone(phone: String, intent: Intent? = null): LaunchActivity {
    val activity = startUntil<SocialLoginFragment>(intent)
    activity.requestCode(phone)
    waitUntil { activity.screen is OnboardingFragment }
    activity.enterCode(AppServer.server.lastSmsCode())
    return activity
}

/** On the phone number screen: the number and the consent accepted. */
fun LaunchActivity.requestCodeAgain(phone: String) {
    screen!!.requireView().findViewById<EditText>(R.id.et_input).setText(phone)
    screen!!.requireView().findViewById<View>(R.id.button).tap()
    waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_accept).tap()
}

/** On the code screen: enters [code] and submits it. */
fun LaunchActivity.enterCode(code: String) {
    val view = screen!!.requireView()
    view.findViewById<EditText>(R.id.et_input).setText(code)
    view.findViewById<View>(R.id.button).tap()
}

/** Signs [phone] in at the campaign API directly, as an earlier run of the app did; the access token. */
fun serverSignIn(phone: String): String {
    fun post(body: String): String {
        val url = java.net.URL(AppServer.server.baseUrl() + "/api/v0/login?api_token=YOUR_API_TOKEN")
        val con = url.openConnection() as java.net.HttpURLConnection
        con.requestMethod = "POST"; con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json")
        con.outputStream.use { it.write(body.toByteArray()) }
        return con.inputStream.bufferedReader().readText()
    }
    post("""{"phone":"$phone"}""")
    val answer = post("""{"phone":"$phone","code":"${AppServer.server.lastSmsCode()}"}""")
    return com.google.gson.JsonParser.parseString(answer).asJsonObject.get("access_token").asString
}
