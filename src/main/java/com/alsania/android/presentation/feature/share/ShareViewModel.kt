/*
 * Holds a nullable message string and an enabled flag that is exposed read-only as LiveData.
 * setEnabled assigns value directly, so it must be called on the main thread.
 */
package com.alsania.android.presentation.feature.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ShareViewModel : ViewModel() {
    var message: String? = null
    private val enabledData = MutableLiveData<Boolean>()

    fun setEnabled(enabled: Boolean) {
        enabledData.value = enabled
    }

    val enabled: LiveData<Boolean> get() = enabledData

    class Factory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ShareViewModel() as T
        }
    }
}
