/*
 * A display name paired with one phone number, returned by contact search.
 */
package app.data

data class Contact(val name: String, val phoneNumber: String)
