/*
 * Exercises ApiClient and SecureAccountStore under Robolectric against the backend run by the
 * StandInBackend rule. Each test builds fresh clients on the application context and binds the
 * backend's account through saveCookie. It then checks the client's results against the backend's
 * own state() JSON, which records accounts and requests. Later clients in a test rely on the token
 * and profile that bind stored earlier. The chart test relies on one client's background Room
 * write being visible to a separate client.
 */
package com.quanolin.app

import android.content.Context
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.Security

/**
 * ApiClient against the backend stand-in: binding an account, the watchlist, the chart cache and
 * the refusal of a wrong token; the stored token's move to secure storage and the client log's masking.
 */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Declared as a JUnit rule so it runs around every test; tests read its state() as JSON and
     * can stop() it partway through.
     */
    @get:Rule
    val backend = StandInBackend()

    /**
     * A getter, so each use asks ApplicationProvider again instead of keeping a context from
     * construction.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    /** Binds the stand-in's Xueqiu user 1234567890 the way the login page does. */
    private fun bind(client: ApiClient): XueqiuProfile = runBlocking {
        // The returned profile is the one later compared with savedProfile(), so bind must run
        // before any load call that needs an account.
        client.saveCookie(XUEQIU_COOKIE, "https://xueqiu.com/", "")
    }

    @Test
    fun bindsAccountAndLoadsWatchlist() {
        val client = ApiClient(context)
        val profile = bind(client)
        assertEquals("xueqiu-1234567890", profile.accountId)
        assertEquals("1234567890", profile.userId)
        assertEquals(profile, client.savedProfile())

        val stocks = runBlocking { client.loadWatchlist() }
        // The expected symbols come from the backend's first account in its stored order, so the
        // comparison also checks that loadWatchlist keeps that order.
        val account = backend.state().getJSONArray("accounts").getJSONObject(0)
        val expected = account.getJSONArray("watchlist").let { list ->
            (0 until list.length()).map { list.getJSONObject(it).getString("symbol") }
        }
        // Guards against a pass where both lists are empty.
        assertTrue(expected.isNotEmpty())
        assertEquals(expected, stocks.map { it.symbol })
        assertTrue(stocks.all { it.name.isNotBlank() && it.current > 0.0 })
    }

    @Test
    fun aLegacyTokenOutlastsAKeystoreErrorAndMovesOnTheNextRead() {
        val legacy = context.getSharedPreferences("quanolin", Context.MODE_PRIVATE)
        // The padded value checks that token() trims a legacy entry.
        legacy.edit().putString("account_token", " legacy-token ").commit()
        // With the AndroidKeyStore provider removed the token cannot be moved, yet token() must
        // still return the legacy value.
        Security.removeProvider("AndroidKeyStore")
        assertEquals("legacy-token", SecureAccountStore(context).token())
        // Once a keystore provider is installed through TestKeyStore, a fresh store returns the
        // same token and the legacy preference entry must be gone.
        TestKeyStore.install()
        assertEquals("legacy-token", SecureAccountStore(context).token())
        assertEquals(null, legacy.getString("account_token", null))
    }

    @Test
    fun clientLogsMaskHeaderStyleAndLongCredentials() {
        // 160 characters, so the token value is masked alongside the Authorization header.
        val longToken = "x9".repeat(80)
        val masked = sanitizeClientLog("Authorization: Bearer s3cret-value token=$longToken")
        // The header name and its Bearer value collapse into a single Authorization=*** pair.
        assertEquals("Authorization=*** token=***", masked)
    }

    @Test
    fun loadedChartIsReadBackFromRoomCache() {
        val client = ApiClient(context)
        bind(client)
        val chart = runBlocking { client.loadStockChart("SH600519", "day") }
        assertEquals("SH600519", chart.symbol)
        assertTrue(chart.points.isNotEmpty())

        // With the backend stopped, any chart found below cannot have come from the network.
        backend.stop()
        // The write to Room runs in the background; a fresh client has no chart in memory, so
        // whatever it finds comes from the Room cache.
        val deadline = System.currentTimeMillis() + 10_000
        var cached: StockChart? = null
        // Polls every 50 ms for up to 10 s, building a new ApiClient on each try so no in-memory
        // chart carries over.
        while (cached == null && System.currentTimeMillis() < deadline) {
            cached = runBlocking { ApiClient(context).loadCachedStockChart("SH600519", "day") }
            if (cached == null) Thread.sleep(50)
        }
        assertNotNull("chart not written to the Room cache within 10 s", cached)
        assertEquals("SH600519", cached!!.symbol)
        assertEquals("day", cached.period)
        assertEquals(chart.points, cached.points)
        assertEquals("历史缓存，正在更新", cached.message)
    }

    @Test
    fun wrongTokenIsRefusedWithTheAppsText() {
        bind(ApiClient(context))
        // Overwrites the token that bind stored, so the next client sends a token the backend
        // rejects.
        SecureAccountStore(context).saveToken("not-the-token")

        val error = runCatching { runBlocking { ApiClient(context).loadWatchlist() } }.exceptionOrNull()
        assertTrue("expected IllegalStateException, got $error", error is IllegalStateException)
        assertEquals("请先绑定雪球账号后使用雪屋。", error!!.message)

        val requests = backend.state().getJSONArray("requests")
        // last {} takes the newest watchlist request, the one just refused; it throws if none was
        // recorded.
        val refused = (0 until requests.length()).map { requests.getJSONObject(it) }
            .last { it.getString("path") == "/api/watchlist" }
        assertEquals(401, refused.getInt("status"))
        // The backend still saw the bound account's id, so only the token was refused.
        assertEquals("xueqiu-1234567890", refused.getString("user"))
    }

    companion object {
        /**
         * A cookie whose xq_id_token has three dot-joined segments: URL-safe Base64 of a JWT
         * header, Base64 of a payload with uid 1234567890, and a fixed last segment. bind's
         * assertions expect that uid back as userId.
         */
        val XUEQIU_COOKIE: String = "xq_is_login=true; xq_id_token=" +
            base64Url("""{"alg":"RS256","typ":"JWT"}""") + "." +
            base64Url("""{"uid":"1234567890"}""") + ".c2lnbmF0dXJl"

        /**
         * URL_SAFE, NO_PADDING and NO_WRAP give the unpadded, single-line Base64url form that JWT
         * segments use.
         */
        fun base64Url(text: String): String =
            Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
}
