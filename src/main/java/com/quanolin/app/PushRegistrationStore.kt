/*
 * Stores the Getui client id in private preferences and registers it with the backend on a
 * background IO scope. Saving a non-blank id starts a registration. Each attempt holds a
 * process-wide mutex and is skipped when its registration key matches the last successful one. A
 * failed attempt is reported as a client event instead of being thrown.
 */
package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PushRegistrationStore(context: Context) {
    private val appContext = context.applicationContext
    /**
     * The preferences are fetched only on first access, so constructing the store does not open
     * them.
     */
    private val prefs: SharedPreferences by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        appContext.getSharedPreferences("quanolin_push", Context.MODE_PRIVATE)
    }

    /**
     * A blank id is neither stored nor registered, so an id that was saved earlier stays in place.
     */
    fun saveGetuiCid(cid: String) {
        if (cid.isBlank()) return
        prefs.edit { putString("getui_cid", cid) }
        registerSavedCid()
    }

    fun registerSavedCid() {
        processScope.launch {
            // Serialize registrations so the same key is not sent twice concurrently
            registrationMutex.withLock {
                val cid = savedGetuiCid()
                if (cid.isBlank()) return@launch
                val client = ApiClient(appContext)
                val registrationKey = client.pushRegistrationKey(cid)
                // A key equal to the last success ends the attempt without calling
                // registerPushToken. The key is recorded only on success, so a failed attempt is
                // retried on the next call.
                if (registrationKey == lastSuccessfulRegistrationKey) return@launch
                runCatching {
                    client.registerPushToken("getui", cid)
                }.onSuccess {
                    lastSuccessfulRegistrationKey = registrationKey
                }.onFailure { error ->
                    client.reportClientEvent(
                        "push",
                        "推送设备注册失败",
                        "provider=getui error=${error.javaClass.simpleName}"
                    )
                }
            }
        }
    }

    /**
     * Returns an empty string when nothing is stored, and registerSavedCid treats that as having
     * no id.
     */
    fun savedGetuiCid(): String = prefs.getString("getui_cid", "").orEmpty()

    /**
     * Every store instance in the process shares this one scope, lock and last-success key.
     */
    private companion object {
        val processScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val registrationMutex = Mutex()

        @Volatile
        var lastSuccessfulRegistrationKey: String? = null
    }
}
