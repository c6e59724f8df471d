/*
 * Converts java.util.Date values to and from JSON strings for Gson. Writing uses the date-time
 * format from DateFormats. Reading tries that format, then the display format, then an ISO format
 * after trimming fractional seconds, and finally epoch milliseconds, returning the first success
 * or null. Both methods are synchronized, so calls on one adapter instance never overlap.
 */
package com.alsania.android.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import timber.log.Timber
import java.lang.reflect.Type
import java.util.Date
import java.util.regex.Pattern

/**
 * Handles the (de)serialization of {@link java.util.Date} objects within a request or a response..
 */

class DateTypeAdapter : JsonSerializer<Date>, JsonDeserializer<Date> {

    @Synchronized override fun serialize(date: Date?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        return if (date == null) null else JsonPrimitive(DateFormats.getDateTimeFormat().format(date))
    }

    @Synchronized override fun deserialize(
            json: JsonElement?,
            typeOfT: Type,
            context: JsonDeserializationContext
    ): Date? {

        // Arrays, objects and JSON null give null without any parse attempt; only primitives reach
        // the parsers.
        if (json == null || json.isJsonNull || json.isJsonArray || json.isJsonObject) return null

        var date: Date? = null
        try {
            // Each attempt swallows its exception, so a failed parse just leaves date null for the
            // next attempt.
            date = DateFormats.getDateTimeFormat().parse(json.asString)
        } catch (ignore: Exception) {
        }

        if (date == null) {
            try {
                date = DateFormats.getDisplayDateFormat().parse(json.asString)
            } catch (ignore: Exception) {
            }
        }

        if (date == null) {
            try {
                var jsonDate = json.asString
                // Cut off the fractional seconds before parsing
                val matches = Pattern.compile(JSON_DATE_MATCH_REGEX).matcher(jsonDate).matches()
                if (matches) {
                    // A value ending in ".123Z" is cut at its first dot, which also drops the Z,
                    // so only the part before the dot reaches the ISO format.
                    val i = jsonDate.indexOf(ONLY_SEC_SEPARATOR)
                    // A result of i > 0 leaves a string that starts with the dot whole.
                    if (i > 0) {
                        jsonDate = jsonDate.substring(0, i)
                    }
                }
                date = DateFormats.getIsoDateFormat().parse(jsonDate)
            } catch(ignore: Exception) {
            }
        }

        if (date == null) {
            try {
                // As a last resort a digit string such as "1500" becomes Date(1500), 1.5 seconds
                // after the epoch; anything else is logged and null is returned.
                val time = java.lang.Long.parseLong(json.asString)
                date = Date(time)
            } catch (e: Exception) {
                Timber.w(e, "Failed to parse date: %s", json)
            }
        }
        return date
    }

    companion object {
        /**
         * Matches any text ending in a dot, one or more digits and a literal Z.
         */
        private val JSON_DATE_MATCH_REGEX = ".+\\.\\d+Z\$"
        private val ONLY_SEC_SEPARATOR = '.'
    }
}
