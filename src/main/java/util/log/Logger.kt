/*
 * Routes app logging through Timber via one object: messages go out at debug, info, warn or error
 * priority, and throwables are logged at error priority.
 */
package util.log

import timber.log.Timber

/**
 * The app's log, written through Timber.
 */
object Logger {

    fun log(message: String) = Timber.d(message)

    fun log(throwable: Throwable?) = Timber.e(throwable)

    fun debug(message: String) = Timber.d(message)

    fun info(message: String) = Timber.i(message)

    fun warn(message: String) = Timber.w(message)

    fun error(message: String) = Timber.e(message)

    fun error(throwable: Throwable, message: String) = Timber.e(throwable, message)

    fun exception(throwable: Throwable) = Timber.e(throwable)
}
