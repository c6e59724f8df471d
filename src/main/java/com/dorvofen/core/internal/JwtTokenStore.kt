/*
 * Reads and removes a token string kept in the app's private "jwt" shared preferences, and checks
 * whether its client id equals a given one.
 */
package com.dorvofen.core.internal

import android.content.Context
import android.content.SharedPreferences

class JwtTokenStore(private val context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("jwt", Context.MODE_PRIVATE)

    fun matchesToken(clientId: String): Boolean {
        val existing = prefs?.getString("token", "")
        val token = JwtToken(existing)
        return token.clientId == clientId
    }

    fun clearToken() {
        prefs?.edit()?.remove("token")?.apply()
    }

}
