package com.quanolin.app

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.rules.ExternalResource
import java.net.HttpURLConnection
import java.net.URL

/**
 * Starts the backend stand-in (stubs/backend.py) on a free loopback port and points the app's
 * `backend_url` setting at it.
 */
class StandInBackend : ExternalResource() {
    lateinit var url: String
    private var process: Process? = null

    override fun before() {
        TestKeyStore.install()
        // Robolectric keeps static fields from one test to the next, while each test gets fresh app
        // data: the app's process-wide cache database is opened anew for this test's files.
        MarketCacheDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val started = ProcessBuilder("python3", "stubs/backend.py", "--port", "0").start()
        val line = started.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
        process = started
        url = "http://127.0.0.1:" + line.removePrefix("PORT ").trim()
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("quanolin", Context.MODE_PRIVATE)
            .edit().putString("backend_url", url).commit()
    }

    override fun after() {
        process?.destroy()
        process?.waitFor()
    }

    fun stop() = after()

    /** Binds the stand-in's Xueqiu user 1234567890 through the app's ApiClient, as the login page does. */
    fun bindAccount(): XueqiuProfile = runBlocking {
        ApiClient(ApplicationProvider.getApplicationContext()).saveCookie(ApiClientTest.XUEQIU_COOKIE, "https://xueqiu.com/", "")
    }

    fun control(json: String): JSONObject = call("POST", "/__control", json)

    fun state(): JSONObject = call("GET", "/__state", null)

    private fun call(method: String, path: String, body: String?): JSONObject {
        val connection = URL(url + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
