package com.dorvofen.mapping.manager

import com.dravovo.americafirst.RecordingJobScheduler
import org.robolectric.Robolectric

/**
 * The system creates the app's content providers when the process starts; Robolectric leaves that
 * to the test. The mapping provider sets its content URIs when it is attached. No work queued by an
 * earlier test is left.
 */
object MappingTestSetup {
    fun start() {
        RecordingJobScheduler.reset()
        Robolectric.setupContentProvider(MappingProvider::class.java, "com.dravovo.americafirst.Dorvofen.MappingProvider")
    }
}
