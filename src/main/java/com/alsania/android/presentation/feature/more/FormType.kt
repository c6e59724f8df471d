package com.alsania.android.presentation.feature.more

/**
 * The forms the more menu opens; each is sent as an entry of the server form of the same title.
 */
enum class FormType {
    CONTACT_US,
    FEEDBACK,
    VOLUNTEER
}
