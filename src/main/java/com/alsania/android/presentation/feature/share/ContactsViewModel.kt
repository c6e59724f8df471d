/*
 * Holds the contact list and the user's contact selection for the share screen. searchContacts
 * queries the repository on viewModelScope, drops entries whose name does not start with a letter,
 * and marks each remaining contact as selected if it is in the current selection before setting
 * shareItems. addSelected and removeSelected replace the selection with a new list, and
 * hasSelection follows that list. shareSent is a plain flag that the share fragment writes and
 * reads between SMS hand-offs.
 */
package com.alsania.android.presentation.feature.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.data.Contact
import app.data.ContactsRepository
import kotlinx.coroutines.launch

class ContactsViewModel(
    private val repository: ContactsRepository
) : ViewModel() {

    /**
     * The share fragment sets this just before opening the SMS app and reads it on resume to
     * decide whether to continue with the next contact.
     */
    var shareSent: Boolean = false
    val shareItems: LiveData<List<ContactItem>>
        get() = _shareItems
    private val _shareItems = MutableLiveData<List<ContactItem>>()
    private val _selectedContacts = MutableLiveData<List<Contact>>()
    val selectedContacts: LiveData<List<Contact>>
        get() = _selectedContacts
    /**
     * Yields true only for a non-null, non-empty selection, and has no value until
     * _selectedContacts is first assigned.
     */
    val hasSelection: LiveData<Boolean> = Transformations.map(_selectedContacts) {
        it?.isNotEmpty() == true
    }

    init {
        // Fills shareItems once at creation, using the default search text.
        searchContacts()
    }

    fun addSelected(contact: Contact) {
        // Works on a copy and assigns it back, so the list held by the LiveData is never changed
        // in place; adding a contact that is already present posts nothing.
        val current = (_selectedContacts.value ?: emptyList()).toMutableList()
        if (!current.contains(contact) && current.add(contact)) {
            _selectedContacts.value = current
        }
    }

    fun removeSelected(contact: Contact) {
        // Removing a contact that is not selected posts nothing, so observers are not triggered.
        val current = (_selectedContacts.value ?: emptyList()).toMutableList()
        if (current.contains(contact) && current.remove(contact)) {
            _selectedContacts.value = current
        }
    }

    /**
     * Each item's selected flag is fixed at search time, so later selection changes do not reach
     * shareItems until the next search; for example, "#work" or "1st" is dropped by the letter
     * filter.
     */
    fun searchContacts(text: String = "") {
        viewModelScope.launch {
            repository.search(text = text)
                .filter { Character.isLetter(it.name[0]) }
                .let { contacts ->
                    val selected = _selectedContacts.value ?: emptyList()
                    return@let contacts.map { contact ->
                        ContactItem(contact, selected.contains(contact))
                    }
                }.also { contacts ->
                    _shareItems.value = contacts
                }
        }
    }

    /**
     * Ignores modelClass and always builds ContactsViewModel, so it must only be asked for that
     * class or the cast fails at the caller.
     */
    class Factory(private val repository: ContactsRepository)
        : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ContactsViewModel(repository) as T
        }
    }
}
