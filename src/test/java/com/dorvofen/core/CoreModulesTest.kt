/*
 * Robolectric tests check the modules the core installs at application start and CoreModule's
 * version rules. Building a module that needs a core newer than the installed one throws. The
 * stored version changes only in the cases the second test traces.
 */
package com.dorvofen.core

import android.content.Context
import com.dorvofen.core.analytics.PwAnalyticsModule
import com.dorvofen.core.exception.CoreRuntimeException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The core modules the Application installs, and the required-core-version check of a module. */
@RunWith(RobolectricTestRunner::class)
class CoreModulesTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a new anonymous CoreModule with the given required core version. The tests
     * below show that the constructor is where a too-new requirement throws.
     */
    private fun module(requiredCore: String) = object : CoreModule("MaaSNext", "1.0", requiredCore, SharedModule.Environment.PROD) {}

    @Test
    fun appStartInstallsTheModulesKeepsTheirVersionAndRefusesOneNeedingANewerCore() {
        val manager = PwCoreModule.getInstance().moduleManager
        assertArrayEquals(arrayOf("MaaSCore", "MaaSAnalytics"), manager.moduleNames)
        assertSame(SharedModule.getSharedInstance(), PwAnalyticsModule.getInstance().core)
        assertEquals("3.5.1", CoreModule.readStoredVersion(app))

        assertThrows(CoreRuntimeException::class.java) { module("3.6") }
        assertThrows(CoreRuntimeException::class.java) { module("3.5.1.1") }
        module("3.5.1")
        module("3.5")
    }

    @Test
    fun storedVersionIsUpdatedOnlyByANewerWholeVersion() {
        CoreModule.storeVersion(app, "3.5")
        // Against a stored 3.5, the version 3.5.1 sets only the second flag. Against 4.0 with 3.9,
        // and against 3.6.1 with 3.6, neither flag is set.
        assertArrayEquals(booleanArrayOf(false, true), CoreModule.checkVersionUpdate(app, "3.5.1"))
        CoreModule.storeVersion(app, "4.0")
        assertArrayEquals(booleanArrayOf(false, false), CoreModule.checkVersionUpdate(app, "3.9"))
        CoreModule.storeVersion(app, "3.6.1")
        assertArrayEquals(booleanArrayOf(false, false), CoreModule.checkVersionUpdate(app, "3.6"))
        assertEquals("3.6", CoreModule.readStoredVersion(app))
        // The core's preferences file is named after the hash of a fixed string. Clearing it
        // leaves no stored version, and then both flags come back true.
        app.getSharedPreferences("${"com.dorvofen.core.CoreModule!".hashCode()}", 0).edit().clear().commit()
        assertArrayEquals(booleanArrayOf(true, true), CoreModule.checkVersionUpdate(app, "3.5.1-beta"))
    }
}
