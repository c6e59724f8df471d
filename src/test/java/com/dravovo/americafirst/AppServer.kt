package com.dravovo.americafirst

import replacement.server.ReplacementServer

/**
 * The replacement server for the tests: started once per test class loader on a free port of
 * 127.0.0.1, with every server address of the app (BuildConfig) pointed at it. App singletons keep
 * the address they were built with, so all tests share this one server and its state.
 */
object AppServer {
    val server: ReplacementServer by lazy {
        ReplacementServer.start(0).also { s ->
            s.appSettings().forEach { (name, value) -> BuildConfig::class.java.getField(name).set(null, value) }
        }
    }
}

/**
 * Runs the main looper until [done] holds: the app's network work runs on background threads and
 * posts its results back to the main thread.
 */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // A list the app's background threads are still writing to may change while it is read.
        val ok = try { done() } catch (e: java.util.ConcurrentModificationException) { false }
        if (ok) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}
