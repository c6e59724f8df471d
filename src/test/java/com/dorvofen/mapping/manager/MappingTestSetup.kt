package com.dorvofen.mapping.manager

import org.robolectric.Robolectric

/**
 * The system creates the app's content providers when the process starts; Robolectric leaves that
 * to the test. The mapping provider sets its content URIs when it is attached.
 */
object MappingTestSetup {
    fun start() {
        Robolectric.setupContentProvider(MappingProvider::class.java, "com.dravovo.americafirst.Dorvofen.MappingProvider")
    }
}
