/*
 * Fetches the news feed over HTTP through a Retrofit service backed by a disk-cached OkHttp
 * client, then turns the XML body into a NewsFeed. getFeed maps each response: a non-success
 * status becomes an HttpException, and a successful body goes to parseFeed. Parsing descends with
 * a pull parser: parseFeed finds the root, parseEntries walks the entry elements, parseEntry reads
 * the known children through readElement and readText, and skip steps over everything else. Each
 * helper expects the parser on a start tag and leaves it on the matching end tag.
 */
package com.alsania.android.data

import android.annotation.SuppressLint
import android.content.Context
import android.util.Xml
import io.reactivex.Observable
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import timber.log.Timber
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

internal class NewsFeedRepositoryImpl(context: Context) : NewsFeedRepository {
    private val apiService: NewsFeedApi

    /**
     * Expects timestamps of the form yyyy-MM-ddTHH:mm:ss followed by a numeric zone offset such as
     * +0000; one instance is reused for every entry.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ")
    init {
        // init cache

        val appContext = context.applicationContext
        // The cache lives in the app cache directory and is capped at 10 * 1024 * 1024 = 10485760
        // bytes, so repeat fetches can be served from disk when the HTTP caching headers allow it.
        val client = OkHttpClient.Builder()
                .cache(Cache(appContext.cacheDir, 10 * 1024 * 1024.toLong()))
                .build()

        // No converter factory is added, so bodies arrive unconverted and are parsed by hand
        // below; the RxJava2 adapter lets the service return Observables.
        val retroFit = Retrofit.Builder()
                .baseUrl(com.dravovo.americafirst.BuildConfig.NEWS_FEED_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()

        apiService = retroFit.create(NewsFeedApi::class.java)
    }

    private fun parseEntry(parser: XmlPullParser): NewsFeed.Entry {
        // Throws XmlPullParserException unless the parser is on an <entry> start tag.
        parser.require(XmlPullParser.START_TAG, null, "entry")
        var eid: String? = null
        var ttl: String? = null
        var lin: String? = null
        var dbtStr: String? = null
        var db: Date? = null
        var tp: String? = null
        var ctg: String? = null
        var bdy: String? = null
        var img: String? = null
        var vdid: String? = null
        var vdurl: String? = null
        // Each child handler leaves the parser on that child's end tag, so the next END_TAG seen
        // at this level is </entry>, which ends the loop; text between children is passed over by
        // the continue.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            // Unknown child elements are skipped whole; a repeated element overwrites the earlier
            // value, so the last one wins.
            when {
                "id" == name -> eid = readElement(parser, "id")
                "title" == name -> ttl = readElement(parser, "title")
                "link" == name -> lin = readElement(parser, "link")
                "date" == name -> {

                    // A date that does not match dateFormat is logged and leaves date null, while
                    // dateString keeps the raw text; an empty <date/> gives an empty string, which
                    // also fails to parse.
                    dbtStr = readElement(parser, "date")
                    // parse date
                    try {
                        db = dateFormat.parse(dbtStr)
                    } catch (pe: ParseException) {
                        Timber.e(pe)
                    }
                }
                "type" == name -> tp = readElement(parser, "type")
                "category" == name -> ctg = readElement(parser, "category")
                "body" == name -> bdy = readElement(parser, "body")
                "image_url" == name -> img = readElement(parser, "image_url")
                "video_id" == name -> vdid = readElement(parser, "video_id")
                "video_embed" == name -> vdurl = readElement(parser, "video_embed")
                else -> skip(parser)
            }
        }
        // Fields for elements missing from the entry stay null.
        return NewsFeed.Entry(
                id = eid,
                title = ttl,
                link = lin,
                date = db,
                dateString = dbtStr,
                type = tp,
                category = ctg,
                body = bdy,
                imageUrl = img,
                videoId = vdid,
                videoUrl = vdurl
        )
    }

    /**
     * Reads a text-only element and returns its text, or an empty string for an empty element,
     * leaving the parser on its end tag; a nested child element makes the END_TAG check throw.
     */
    private fun readElement(parser: XmlPullParser, eName: String): String {
        parser.require(XmlPullParser.START_TAG, null, eName)
        val text = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, eName)
        return text
    }

    private fun parseEntries(parser: XmlPullParser): List<NewsFeed.Entry> {
        val entries = ArrayList<NewsFeed.Entry>()
        // The root must be <entries>; children other than <entry> are skipped, and the loop stops
        // at </entries>.
        parser.require(XmlPullParser.START_TAG, null, "entries")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            val name = parser.name
            if (name == "entry") {
                entries.add(parseEntry(parser))
            } else {
                skip(parser)
            }
        }
        return entries

    }

    @Throws(IOException::class, org.xmlpull.v1.XmlPullParserException::class)
    private fun readText(parser: XmlPullParser): String {
        var result = ""
        // When the next event is text, nextTag moves on to the closing tag; for <a></a>, next has
        // already reached the end tag and the result stays empty.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }
        return result
    }

    @Throws(IOException::class, org.xmlpull.v1.XmlPullParserException::class)
    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw org.xmlpull.v1.XmlPullParserException("Tag expected")
        }
        // Counts nesting until the matching end tag: starting on <a> in <a><b/></a>, depth goes 1,
        // then 2 at <b>, 1 at </b> and 0 at </a>, leaving the parser on </a>.
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> --depth
                XmlPullParser.START_TAG -> ++depth
            }
        }
    }


    fun parseFeed(feedResponse: String?): NewsFeed {
        var entries: List<NewsFeed.Entry>? = emptyList()

        // A null body gives a feed with no entries.
        if (feedResponse != null) {
            val parser = Xml.newPullParser()
            // With namespace processing off, tag names are matched exactly as written, prefixes
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(feedResponse.reader())
            // Moves past the prolog and leading whitespace to the root start tag; any parse error
            // propagates to the caller.
            parser.nextTag()
            entries = parseEntries(parser)
            if (entries == null) {
                entries = emptyList()
            }
        }
        return NewsFeed(entries = entries as List<NewsFeed.Entry>)
    }


    override fun getFeed(): Observable<NewsFeed> {
        // Anything thrown here, whether an HttpException for a non-2xx status or a parser error,
        // reaches subscribers as onError.
        return apiService.getNewsXml().map { response ->
            when {
            // Success
                response.isSuccessful -> {
                    return@map parseFeed(response.body()?.string())
                }
            // Failure
                else -> throw HttpException(response)
            }
        }


    }
}
