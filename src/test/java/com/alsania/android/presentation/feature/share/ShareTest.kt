/*
 * Robolectric tests drive the share screen and the invite-friends screen through taps, and check
 * the text each one hands to its copy and SMS intents. Before each test, handler apps for
 * plain-text ACTION_SEND and sms: ACTION_SENDTO are installed and telephony is marked present.
 * After each test, closeApps is called. Contacts come from the nested Contacts provider, which the
 * contacts helper registers under the contacts authority and fills before a screen queries it. The
 * private open helper starts a ShareActivity and settles its queued work. copiedText then taps
 * copy link and reads EXTRA_TEXT from the next activity the screen started.
 */
package com.alsania.android.presentation.feature.share

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfiguration
import app.data.ConfigReader
import app.feature.pastevents.rows
import app.feature.pastevents.settle
import app.kit.AppKit
import app.resources.config.ConfigFetcher
import com.alsania.android.presentation.feature.home.installApp
import com.alsania.android.presentation.feature.home.signIn
import com.dravovo.americafirst.AppServer
import com.dravovo.americafirst.R
import com.dravovo.americafirst.closeApps
import com.dravovo.americafirst.open
import com.dravovo.americafirst.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @After
    fun close() = closeApps()

    /**
     * This is read through RuntimeEnvironment on every access, so it always gives the Application
     * of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun handlers() {
        // These give the copy-link intents and the per-contact text intents an installed app of
        // the matching kind.
        installApp("outside.share", IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        installApp("outside.sms", IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("sms") })
        // This marks the device as able to send texts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
    }

    @Test
    fun shareScreenSharesTheConfiguredTextOrTheFallbackWithTheProfileLink() {
        // signIn returns the profile uuid, and every expected link ends with it.
        val link = "https://americafirst.app.link/?profile_uuid=" + signIn("7195550501")
        // the app's own configuration when none is stored: no share texts
        ConfigReader.init(AppConfiguration.createDefault(app))
        // All four options must show their own title, yet copy the same fallback text. The title
        // only has to appear in some TextView under the decor view.
        val titles = mapOf(ShareActivity.ShareOption.SHARE_APP to "Share the app", ShareActivity.ShareOption.SIGN_UP to "Thanks for signing up",
            ShareActivity.ShareOption.VOLUNTEER to "Thanks for volunteering", ShareActivity.ShareOption.CONTACT_US to "Thanks for contacting us")
        for ((option, title) in titles) {
            val share = open(ShareActivity.createIntent(app, option))
            // The option's name is the assertion message, so a failure names the option that
            // broke.
            assertTrue(option.name, texts(share.window.decorView).contains(title))
            assertEquals("Join me on the America First app: $link", copiedText(share))
            // Tapping close must finish the activity.
            share.findViewById<View>(R.id.btn_close).tap()
            assertTrue(share.isFinishing)
        }
        // isFromEngage switches the fallback to the engage wording, even when no option is given.
        assertEquals("Get engaged with me on the America First app: $link", copiedText(open(ShareActivity.createIntent(app, isFromEngage = true))))

        // the configuration fetched from the server and stored, as the next start loads it
        val environment = AppKit.getInstance().environment.value
        // The configuration is fetched from the test server for the current environment and store,
        // saved, and loaded back through AppKit. ConfigReader is then initialised again so the
        // next screens read the fetched texts.
        AppConfiguration.save(app, ConfigFetcher().fetchConfig(app.packageName, environment, AppKit.getInstance().store.value), environment)
        ConfigReader.init(AppKit.getInstance().getConfiguration(app))
        // Once the stored configuration has share texts, they replace both fallbacks.
        assertEquals("Join me on the app: $link", copiedText(open(ShareActivity.createIntent(app))))
        assertEquals("I just signed up to volunteer. Join me: $link", copiedText(open(ShareActivity.createIntent(app, isFromEngage = true))))
    }

    @Test
    fun inviteContactsAsksForThePermissionThenTextsEachSelectedContact() {
        // The name that starts with a digit is absent from the rows asserted below. The other
        // three come out sorted by their alternative display name.
        contacts("Baker, Bob" to "3035550001", "Avery, Ann" to "3035550002", "Abbott, Al" to "3035550004", "42 Club" to "3035550005")
        // With a rationale due, the screen shows its explanation dialog before it requests the
        // permission.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        signIn("7195550502")
        ConfigReader.init(AppConfiguration.createDefault(app))
        val share = open(ShareActivity.createIntent(app))
        share.findViewById<View>(R.id.btn_invite_friends).tap()
        // The recorded intent is copied, so the invite screen starts exactly as the share screen
        // asked.
        val invite = Intent(shadowOf(share).nextStartedActivity)
        val controller = open(ShareWithFriendsActivity::class.java, invite)
        settle()
        val friends = controller.get()

        // The rationale is the only DialogFragment. Its positive button is what triggers the
        // permission request checked next.
        val rationale = friends.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        (rationale.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).tap()
        settle()
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), shadowOf(friends).lastRequestedPermission.requestedPermissions.toList())
        // The shadow only records the request and never answers it. So the grant is set on the
        // application, and the result callback is called by hand.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        friends.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        settle()

        val list = friends.findViewById<RecyclerView>(R.id.rvContacts)
        val rows = list.rows()
        assertEquals(listOf("Abbott, Al", "Avery, Ann", "Baker, Bob"), rows.map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        assertEquals(listOf(false, false, false), rows.map { it.findViewById<CheckBox>(R.id.cbCheckBox).isChecked })
        // a letter header above the first contact of each letter
        assertEquals(listOf(0, 2), rows.indices.filter { (list.adapter as ContactsAdapter).isViewTypeSupported(it) })
        val shareNow = friends.findViewById<View>(R.id.btnShareNow)
        // Share now stays hidden until at least one contact is checked.
        assertEquals(View.GONE, shareNow.visibility)

        // Filtering down to one row and checking it must survive clearing the filter. After
        // clearing, tapping row 0 adds a second check, giving checks at rows 0 and 2.
        friends.findViewById<EditText>(R.id.etSearchInput).setText("Baker")
        list.rows().single().findViewById<CheckBox>(R.id.cbCheckBox).tap()
        friends.findViewById<EditText>(R.id.etSearchInput).setText("")
        list.rows()[0].findViewById<CheckBox>(R.id.cbCheckBox).tap()
        assertEquals(listOf(true, false, true), list.rows().map { it.findViewById<CheckBox>(R.id.cbCheckBox).isChecked })
        assertEquals(View.VISIBLE, shareNow.visibility)

        val message = "Join me on the America First app: https://americafirst.app.link/?profile_uuid=" + AppServer.server.profileUuidForPhone("7195550502")
        // Each checked contact gets its own sms: intent, one at a time. A pause and resume of the
        // screen brings the next one, and once the last is sent the screen finishes.
        shareNow.tap()
        val texts = mutableListOf(shadowOf(friends).nextStartedActivity)
        controller.pause().resume()
        texts += shadowOf(friends).nextStartedActivity
        controller.pause().resume()
        // Texts go out in the order the contacts were checked (row 2 before row 0), not in list
        // order.
        assertEquals(listOf("sms:3035550001", "sms:3035550004"), texts.map { it.dataString })
        assertEquals(listOf(message, message), texts.map { it.getStringExtra("sms_body") })
        assertTrue(friends.isFinishing)
    }

    @Test
    fun withoutTheContactsPermissionTheLinkCanBeCopiedOrTheSettingsOpened() {
        contacts("Avery, Ann" to "3035550002")
        // A settings app is installed so the application-details intent with a package: uri has
        // somewhere to go.
        installApp("outside.settings", IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { addDataScheme("package") })
        // The screen is opened directly with its message, without going through the share screen.
        val controller = open(ShareWithFriendsActivity::class.java, ShareWithFriendsActivity.createIntent(app, "Join me"))
        settle()
        val friends = controller.get()
        // asked directly (no rationale due) and refused for good
        friends.onRequestPermissionsResult(100, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_DENIED))
        settle()

        // Activities started for a result are drained until the settings one appears. That one is
        // answered further down.
        friends.findViewById<View>(R.id.btnSettings).tap()
        val settings = generateSequence { shadowOf(friends).nextStartedActivityForResult }
            .first { it.intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // Copy link sends exactly the message given to createIntent.
        friends.findViewById<View>(R.id.btnCopyLink).tap()
        assertEquals("Join me", shadowOf(friends).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))

        // The grant is set first, and then returning from settings makes the screen check again
        // and load the contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        shadowOf(friends).receiveResult(settings.intent, Activity.RESULT_OK, null)
        settle()
        assertEquals(listOf("Avery, Ann"), friends.findViewById<RecyclerView>(R.id.rvContacts).rows().map { it.findViewById<TextView>(R.id.tvName).text.toString() })
    }

    /**
     * This overload takes precedence over the imported open for ShareActivity intents. It returns
     * the started activity after settling.
     */
    private fun open(intent: Intent): ShareActivity = open(ShareActivity::class.java, intent).get().also { settle() }

    /**
     * Each call uses up one started activity. It must therefore run once per tap, before any other
     * started activity is read.
     */
    private fun copiedText(share: ShareActivity): String? {
        share.findViewById<View>(R.id.btn_copy_link).tap()
        return shadowOf(share).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)
    }

    /**
     * This gathers every TextView's text depth-first under the given view. Views that are neither
     * a TextView nor a group add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The device's contacts with a phone number, as the contacts provider answers them. */
    private fun contacts(vararg people: Pair<String, String>) {
        // A provider is set up on each call. Each pair becomes one row holding only the
        // alternative display name and the number.
        val provider = Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        people.forEach { (name, number) -> provider.insert(Phone.CONTENT_URI, ContentValues().apply {
            put(Phone.DISPLAY_NAME_ALTERNATIVE, name)
            put(Phone.NUMBER, number)
        }) }
    }

    /**
     * The provider is backed by one phones table. query passes projection, selection, args and
     * sort straight through and ignores the uri, so every contacts uri reads the same rows. insert
     * returns the uri it was given, and delete and update change nothing.
     */
    class Contacts : ContentProvider() {
        /**
         * With a null path, SQLiteDatabase.create opens an in-memory database that lasts as long
         * as this provider.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE phones (${Phone.DISPLAY_NAME_ALTERNATIVE} TEXT, ${Phone.NUMBER} TEXT)")
        }

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            db.query("phones", projection, selection, args, null, null, sort)
        override fun insert(uri: Uri, values: ContentValues?): Uri? = uri.also { db.insert("phones", null, values) }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
