/*
 * Defines the item types a feed can hold, and how each one is flattened into and rebuilt from an
 * Android Parcel. The sealed base keeps the shared id, title, link, date and a mutable flag. Its
 * writeToParcel writes those five values first. Each subclass calls super and then appends its own
 * fields, and its Parcel constructor reads them back in that same order. The outer CREATOR
 * rebuilds events, while Article, ImageArticle, SocialPost, MediaItem and NamedPost each carry
 * their own. EventState turns an event's registration data into a label resource and an enabled
 * flag.
 */
package app.event

import android.os.Parcel
import android.os.Parcelable
import com.dravovo.americafirst.R

/**
 * The values are private constructor parameters exposed through read-only getters. Only the flag
 * can change after construction, and its current value is what gets written to a parcel.
 */
sealed class FeedItem (private val itemId: String, private val itemTitle: String, private val itemLink: String, private val itemDate: String, private var flagged: Boolean): Parcelable {
    val id: String
        get() = itemId
    val title: String
        get() = itemTitle
    val link: String
        get() = itemLink
    val date: String
        get() = itemDate
    var isFlagged: Boolean
        get() = flagged
        set(value) { flagged = value }

    /**
     * Returning 0 declares that the parcel holds no file descriptors; every subclass returns the
     * same value.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the shared header in a fixed order: id, title, link, date, then the flag as 1 or 0.
     * Every Parcel constructor below starts by reading these five values in that order, so a
     * change here must be mirrored in all of them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(itemId)
        out.writeString(itemTitle)
        out.writeString(itemLink)
        out.writeString(itemDate)
        out.writeInt(if (flagged) 1 else 0)
    }

    enum class FeedKind { News, Social }

    /**
     * The full constructor is private. Callers use the nine-argument constructor, which fixes link
     * to an empty string and the flag to false, or use the Parcel constructor.
     */
    open class FeedEvent private constructor(
        id: String,
        val type: String,
        title: String,
        link: String,
        date: String,
        isFlagged: Boolean,
        val time: String,
        private val status: EventListItem.RegistrationStatus?,
        private val registered: Boolean,
        private val live: Boolean,
        val videoUrl: String
    ) : FeedItem(id, title, link, date, isFlagged),
        Parcelable {
        constructor(id: String, type: String, title: String, date: String, time: String, status: EventListItem.RegistrationStatus?, registered: Boolean, live: Boolean, videoUrl: String
        ) : this(id, type, title, "", date, false, time, status, registered, live, videoUrl) { }

        /**
         * Reads the header, then time before type, matching the order writeToParcel uses. Missing
         * strings become empty strings, and a null status name stays null. A name that matches no
         * RegistrationStatus constant makes valueOf throw IllegalArgumentException.
         */
        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            time = parcel.readString() ?: "",
            type = parcel.readString() ?: "",
            status = parcel.readString()?.let { EventListItem.RegistrationStatus.valueOf(it) },
            registered = parcel.readInt() == 1,
            live = parcel.readInt() == 1,
            videoUrl = parcel.readString() ?: ""
        ) {
        }

        /**
         * Example: status REGISTERED with registered true gives CheckInState, and REGISTERED with
         * registered false gives RegisteredState. CHECKED_IN gives ViewTicketState whatever
         * registered holds, and a null or any other status gives RegisterState.
         */
        val state: EventState get() = when(status){
            EventListItem.RegistrationStatus.REGISTERED -> if (registered) EventState.CheckInState else EventState.RegisteredState
            EventListItem.RegistrationStatus.CHECKED_IN -> EventState.ViewTicketState
            else -> EventState.RegisterState
        }

        val isLive: Boolean
            get() = live

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(time)
            out.writeString(type)
            // The status is written by its enum name, or as a null string when absent, so the
            // Parcel constructor can tell the two cases apart.
            out.writeString(status?.name)
            out.writeInt(if (registered) 1 else 0)
            out.writeInt(if (live) 1 else 0)
            out.writeString(videoUrl)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * An event with every string empty, no status and both booleans false, so its state is
     * RegisterState and isLive is false.
     */
    class PlaceholderEvent() : FeedEvent("","","","","", null, false, false, "") {

    }

    /**
     * Open so that ImageArticle can extend it; the flag defaults to false when omitted.
     */
    open class Article(
        id: String,
        title: String,
        link: String,
        date: String,
        val body: String,
        isFlagged: Boolean = false,
    ) : FeedItem(id, title, link, date, isFlagged),
        Parcelable {
        /**
         * Reads the five header values, then body, mirroring writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            body = parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(body)
        }

        /**
         * Rebuilds plain Article values only; ImageArticle declares its own CREATOR, which also
         * reads the image URL.
         */
        companion object CREATOR : Parcelable.Creator<Article> {
            override fun createFromParcel(parcel: Parcel): Article {
                return Article(parcel)
            }

            override fun newArray(size: Int): Array<Article?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Its parcel layout is the Article layout (header plus body) followed by imageUrl, because
     * writeToParcel runs Article's version first.
     */
    class ImageArticle(
        id: String,
        title: String,
        link: String,
        date: String,
        body: String,
        val imageUrl: String,
        isFlagged: Boolean = false,
    ) : Article(id, title, link, date, body, isFlagged),
        Parcelable {
        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            body = parcel.readString() ?: "",
            imageUrl = parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(imageUrl)
        }

        companion object CREATOR : Parcelable.Creator<ImageArticle> {
            override fun createFromParcel(parcel: Parcel): ImageArticle {
                return ImageArticle(parcel)
            }

            override fun newArray(size: Int): Array<ImageArticle?> {
                return arrayOfNulls(size)
            }
        }
    }

    class SocialPost private constructor(
        id: String,
        title: String,
        link: String,
        date: String,
        isFlagged: Boolean,
        val body: String,
        val name: String,
        val screenName: String,
        val profileImageUrl: String,
        val imageUrl: String
    ) : FeedItem(id, title, link, date, isFlagged),
        Parcelable {
        /**
         * Public callers cannot set a title or flag: this constructor passes an empty title and
         * false, while the Parcel constructor restores whatever was written.
         */
        constructor(id: String, link: String, date: String, body: String, name: String, screenName: String, profileImageUrl: String, imageUrl: String)
                : this(id, "", link, date, false, body, name, screenName, profileImageUrl, imageUrl) {
        }

        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            body = parcel.readString() ?: "",
            name = parcel.readString() ?: "",
            screenName = parcel.readString() ?: "",
            profileImageUrl = parcel.readString() ?: "",
            imageUrl = parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(body)
            out.writeString(name)
            out.writeString(screenName)
            out.writeString(profileImageUrl)
            out.writeString(imageUrl)
        }

        companion object CREATOR : Parcelable.Creator<SocialPost> {
            override fun createFromParcel(parcel: Parcel): SocialPost {
                return SocialPost(parcel)
            }

            override fun newArray(size: Int): Array<SocialPost?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MediaItem(
        id: String,
        title: String,
        link: String,
        date: String,
        val body: String,
        isFlagged: Boolean = false,
        val imageUrl: String,
        val url: String,
        val isFeatured: Boolean
    ) : FeedItem(id, title, link, date, isFlagged),
        Parcelable {
        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            body = parcel.readString() ?: "",
            imageUrl = parcel.readString() ?: "",
            url = parcel.readString() ?: "",
            isFeatured = parcel.readInt() == 1
        ) {
        }

        /**
         * isFeatured is stored as an int after the three strings, and it is read back as true only
         * when that int is 1.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(body)
            out.writeString(imageUrl)
            out.writeString(url)
            out.writeInt(if (isFeatured) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<MediaItem> {
            override fun createFromParcel(parcel: Parcel): MediaItem {
                return MediaItem(parcel)
            }

            override fun newArray(size: Int): Array<MediaItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NamedPost private constructor(
        id: String,
        title: String,
        link: String,
        date: String,
        isFlagged: Boolean,
        val body: String,
        val name: String
    ) : FeedItem(id, title, link, date, isFlagged),
        Parcelable {
        /**
         * As with SocialPost, this constructor fixes an empty title and a false flag. The parcel
         * holds the header, then body and name.
         */
        constructor(id: String, link: String, date: String, body: String, name: String)
                : this(id, "", link, date, false, body, name) {
        }

        constructor(parcel: Parcel) : this(
            id = parcel.readString() ?: "",
            title = parcel.readString() ?: "",
            link = parcel.readString() ?: "",
            date = parcel.readString() ?: "",
            isFlagged = parcel.readInt() == 1,
            body = parcel.readString() ?: "",
            name = parcel.readString() ?: ""
        ) {
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(body)
            out.writeString(name)
        }

        companion object CREATOR : Parcelable.Creator<NamedPost> {
            override fun createFromParcel(parcel: Parcel): NamedPost {
                return NamedPost(parcel)
            }

            override fun newArray(size: Int): Array<NamedPost?> {
                return arrayOfNulls(size)
            }
        }
    }

    // FeedEvent has no creator of its own; it is created through this one
    companion object CREATOR : Parcelable.Creator<FeedEvent> {
        override fun createFromParcel(parcel: Parcel): FeedEvent {
            return FeedEvent(parcel)
        }

        override fun newArray(size: Int): Array<FeedEvent?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Each state pairs a string resource id for its label with an enabled flag. RegisteredState
     * carries 0 in place of a resource id and is the only state with enabled set to true.
     */
    sealed class EventState(val labelRes: Int, val enabled: Boolean){
        object RegisterState: EventState(R.string.events_register, false)
        object RegisteredState: EventState(0, true)
        object CheckInState: EventState(R.string.events_check_in, false)
        object ViewTicketState: EventState(R.string.events_view_ticket, false)
    }

}
