/*
 * Supplies the given activity's own view model store to ViewModelLazy, so the models live in that
 * store.
 */
package com.alsania.android.presentation.feature.share

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ShareViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
