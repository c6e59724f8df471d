/*
 * Keeps the user's in-memory state in one shared instance: events keyed by uuid, likes, profile,
 * verification and points. Tickets persist in a Room database, which replaceTickets clears and
 * refills and tickets reads back. User data is parsed from a JSON file with Gson at construction,
 * and read again on get while it is still null. It is saved or deleted whenever userData is
 * assigned.
 */
package app.event

import android.content.Context
import androidx.room.Room
import app.ui.util.FileUtils
import com.alsania.android.data.TicketsDatabase
import com.alsania.android.data.UserEventTicket
import com.alsania.android.domain.model.UserData
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import timber.log.Timber

class UserRepository private constructor(context: Context) {
    /**
     * The application context is kept so the long-lived instance holds no shorter-lived context.
     */
    private val appContext: Context = context.applicationContext
    private val gson = GsonBuilder().create()

    companion object {
        private var instance: UserRepository? = null

        // Builds the repository on the first call; later calls return that same instance and
        // ignore their context argument.
        fun getInstance(context: Context): UserRepository {
            var value = instance

            if (value == null) {
                value = UserRepository(context)
                instance = value
            }
            return value
        }
    }

    var verification: UserStatus = UserStatus(isVerified = false, isVip = false, isPictureWithPotus = false)

    private val eventsByUuid: MutableMap<String, UserProfileEvent> =
        LinkedHashMap<String, UserProfileEvent>()
    var userProfile: UserProfile = UserProfile(uuid = "", firstName = "", lastName = "",
        fullName = "", address = "", emailAddress = "", zipCode = "", state = "", volunteer = false)
    /**
     * With destructive fallback, a schema change without a migration wipes stored tickets instead
     * of failing to open.
     */
    private val database : TicketsDatabase = Room.databaseBuilder(
        context.applicationContext, TicketsDatabase::class.java, "tickets-database")
        .fallbackToDestructiveMigration().build()

    val likes: MutableMap<String, String> =
        LinkedHashMap<String, String>()

    private var storedUserData : UserData? = null

    var pointsBalance: Long = 0

    var lifetimePoints: Long = 0

    init {
        // Reads the stored file at once, so userData is ready on its first access.
        loadUserData()
    }

    private fun loadUserData() {
        try {
            val jsonString = FileUtils.readFile(appContext, "user_data.json")
            // An empty file leaves storedUserData null, and IO or malformed JSON errors are only
            // logged.
            if (jsonString.isNotEmpty()) {
                storedUserData = gson.fromJson(jsonString, UserData::class.java)
            }
        } catch (error : IOException) {
            Timber.e(error)
        } catch (error : JsonSyntaxException) {
            Timber.e(error)
        }
    }

    private fun saveUserData() {
        try {
            val userDataJson = gson.toJson(storedUserData)
            FileUtils.writeFile(appContext, "user_data.json", userDataJson)
        } catch (error : IOException) {
            Timber.e(error)
        }
    }

    fun getEvent(eventUuid: String): UserProfileEvent? {
        return eventsByUuid[eventUuid]
    }

    fun setLiked(id: String, liked: Boolean) {
        // Unliking stores an empty string rather than removing the key, so the id stays in likes.
        likes.put(id, if (liked) "liked" else "")
    }

    val events: Collection<UserProfileEvent> get() = eventsByUuid.values

    fun replaceEvents(newEvents: Collection<UserProfileEvent>) {
        eventsByUuid.clear()
        newEvents.forEach { event ->
            if (event.eventUuid.isNotEmpty()) {
                eventsByUuid[event.eventUuid] = event
            }
        }
    }

    fun replaceTickets(tickets: List<UserEventTicket>) {
        database.ticketDao.clear()
        // An empty list skips the insert and leaves the table cleared.
        if (!tickets.isEmpty()) {
            database.ticketDao.insert(*tickets.toTypedArray())
        }
    }

    fun replaceLikes(newLikes: Map<String, String>) {
        likes.clear()
        likes.putAll(newLikes);
    }

    /**
     * Queries the database on every access; nothing is cached.
     */
    val tickets: List<UserEventTicket> get() = database.ticketDao.getAll()

    var userData: UserData?
        get() {
        // Retries the file read while nothing is loaded, so a missing or unreadable file is tried
        // again on each get.
        if (storedUserData == null) {
            loadUserData()
        }
        return storedUserData
    }

        set(userData) {
        storedUserData = userData
        // Assigning null deletes the file instead of writing a JSON null, and storedUserData
        // becomes null too.
        if (userData == null) {
            appContext.deleteFile("user_data.json")
        } else {
            saveUserData()
        }
    }
}
