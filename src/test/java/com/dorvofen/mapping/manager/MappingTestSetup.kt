package com.dorvofen.mapping.manager

import com.dorvofen.core.CoreModule
import com.dorvofen.core.CoreModule2
import com.dorvofen.core.ModuleBase
import com.dorvofen.core.SharedModule
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** TEMPORARY until the Application class (issue 8) starts the core. */
object MappingTestSetup {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        SharedModule.getSharedInstance().credentials = ModuleBase.Credentials("test-key")
        SharedModule.getSharedInstance().initWithAppId(app, "app-1", "i", "c")
        CoreModule::class.java.getDeclaredMethod("setCore", SharedModule::class.java).apply { isAccessible = true }
            .invoke(CoreModule2.getInstance(), SharedModule.getSharedInstance())
        Robolectric.setupContentProvider(MappingProvider::class.java, "com.dravovo.americafirst.Dorvofen.MappingProvider")
    }
}
