/*
 * Immutable value pairing a success flag with entryRemoved.
 */
package com.dorvofen.mapping.manager

data class Result(val success: Boolean, val entryRemoved: Long)
