package app.network

import java.io.IOException

/**
 * Thrown instead of making a request when the device has no network connection.
 */
class ConnectionException : IOException("No network connection")
