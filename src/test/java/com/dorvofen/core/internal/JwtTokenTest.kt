package com.dorvofen.core.internal

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A JWT of [payload] with an empty header and a signature no one checks. */
fun jwt(payload: String) = "e30." +
    Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig"

/** The analytics upload re-uses its token until the token's expiry, which JwtToken reads. */
@RunWith(RobolectricTestRunner::class)
class JwtTokenTest {

    @Test
    fun expiryComesFromTheExpClaim() {
        val now = System.currentTimeMillis() / 1000
        val live = JwtToken(jwt("""{"client_id":"app-1","exp":${now + 3600}}"""))
        assertFalse(live.isExpired)
        assertEquals("app-1", live.clientId)
        assertTrue(JwtToken(jwt("""{"client_id":"app-1","exp":${now - 1}}""")).isExpired)
    }

    @Test
    fun unreadableTokenCountsAsExpired() {
        assertTrue(JwtToken("not-a-jwt").isExpired)
        assertTrue(JwtToken("e30.a.sig").isExpired)
        assertTrue(JwtToken(jwt("""{"client_id":"app-1"}""")).isExpired)
        assertNull(JwtToken("").clientId)
    }
}
