/*
 * Checks that the default uncaught-exception handler is a CrashHandler, then installs
 * CrashReporter again over a recording handler and sends it two crashes, each of which must be
 * counted before it is handed on.
 */
package app.feedback

import android.content.Context
import app.crash.CrashHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The crash counter AppKit.initialize installs at the Application's start. */
@RunWith(RobolectricTestRunner::class)
class CrashReporterTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @Test
    fun uncaughtExceptionIsCountedThenHandedToThePreviousHandler() {
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(installed is CrashHandler)

        // AppKit initializes once a process, so its install step is repeated over a known handler.
        val handedOn = mutableListOf<Pair<Throwable, Int>>()
        // Records each crash together with the count saved under "_crash_" at the moment it
        // arrives, so the count must already be stored before the previous handler is called.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e to EventCounter("_crash_", app).savedCount) }
        try {
            CrashReporter.install(app)
            val crash = IllegalStateException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertEquals(listOf(crash to 1, crash to 2), handedOn)
        } finally {
            // Puts back the handler found at the start, so later tests in this process still see a
            // CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(installed)
        }
    }
}
