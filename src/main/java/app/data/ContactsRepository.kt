package app.data

/**
 * Finds the device contacts whose name or number contains the text.
 */
interface ContactsRepository {
    fun search(text: String): List<Contact>
}
