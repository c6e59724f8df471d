/*
 * Pairs a contact with its mutable checked state for the share list.
 */
package com.alsania.android.presentation.feature.share

import app.data.Contact

data class ContactItem(
    val contact: Contact,
    var isSelected: Boolean
)
