/*
 * Queries the platform's phone-number rows whose alternative display name or number contains the
 * search text. It returns trimmed name and number pairs sorted by that name. search builds the
 * wildcard pattern, and queryContacts runs the query, copies the cursor rows and closes the
 * cursor.
 */
package app.data

import android.content.ContentResolver
import android.provider.ContactsContract
import androidx.core.content.ContentResolverCompat

/** Manages searching the device contacts and surfacing matches by name or phone number as a result. */
class ContactSearch(private val contentResolver: ContentResolver) : ContactsRepository {

    private val projection = arrayOf(
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.CommonDataKinds.Phone.NUMBER)

    /**
     * Both placeholders are bound to the same pattern, so one search term matches either column.
     */
    private val selection = "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE} LIKE ? OR ${ContactsContract.CommonDataKinds.Phone.NUMBER} LIKE ?"

    private val sortOrder = "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE} ASC"

    override fun search(text: String): List<Contact> {

        // Wrapping the text in % gives a substring match. A % or _ inside the text also acts as a
        // wildcard, and empty text matches every row.
        val matchString = "%$text%"
        return queryContacts(arrayOf(matchString, matchString))

    }

    private fun queryContacts(selectionArgs: Array<String>): List<Contact> {

        val contacts = mutableListOf<Contact>()

        val query = ContentResolverCompat.query(
                contentResolver,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder,
                null)

        // A null cursor leaves the list empty.
        query?.let { cursor ->

            if (cursor.count > 0) {

                while (cursor.moveToNext()) {

                    val name = cursor.getString(cursor.getColumnIndex(projection[0])) ?: ""
                    val number = cursor.getString(cursor.getColumnIndex(projection[1])) ?: ""

                    // Rows with a blank name or number are skipped. A contact with several numbers
                    // produces one entry per number.
                    if (name.trim().isNotBlank() && number.trim().isNotBlank()) {
                        contacts.add(Contact(name.trim(), number.trim()))
                    }

                }
            }

            cursor.close()

        }

        return contacts

    }

}
