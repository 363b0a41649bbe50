/*
 * Persists notification history as a JSON array string under one SharedPreferences key and lets
 * callers watch it for changes. Writes load the list, change it, then save it whole, and the
 * synchronized methods keep those read-modify-write steps from interleaving on one instance.
 * observe returns a listener that reloads the full list whenever the records key changes, and that
 * same listener must later be passed to stopObserving.
 */
package com.quanolin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import org.json.JSONArray
import org.json.JSONObject

class NotificationHistoryStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("quanolin_notification_history", Context.MODE_PRIVATE)

    @Synchronized
    fun append(
        id: String,
        title: String,
        body: String,
        type: String = "system"
    ) {
        // Input ids are cut to 128 characters, and a blank id gets one built from the current time
        // and the title's hash.
        val recordId = id.take(128).ifBlank { "${System.currentTimeMillis()}-${title.hashCode()}" }
        // The new record goes first and any stored record with the same id is dropped, so
        // re-posting an id replaces it rather than duplicating it.
        val next = listOf(
            AppNotificationRecord(
                id = recordId,
                title = title.take(80),
                body = body.take(240),
                type = type.take(32),
                createdAt = System.currentTimeMillis(),
                read = false
            )
        ) + load().filterNot { it.id == recordId }
        // Keeps at most 100: with 100 stored and a new id, the oldest entry falls off the end.
        save(next.take(MAX_RECORDS))
    }

    @Synchronized
    fun load(): List<AppNotificationRecord> {
        return try {
            // A missing key reads as an empty array, and any parse failure below returns an empty
            // list instead of throwing.
            val raw = prefs.getString(RECORDS_KEY, "[]").orEmpty()
            val array = JSONArray(raw)
            buildList {
                for (index in 0 until array.length()) {
                    val item = array.getJSONObject(index)
                    add(
                        AppNotificationRecord(
                            id = item.optString("id"),
                            title = item.optString("title"),
                            body = item.optString("body"),
                            type = item.optString("type", "system"),
                            createdAt = item.optLong("createdAt"),
                            read = item.optBoolean("read")
                        )
                    )
                }
            }.filterNot { it.id.isBlank() }.sortedByDescending { it.createdAt }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    @Synchronized
    fun markAllRead() {
        save(load().map { it.copy(read = true) })
    }

    @Synchronized
    fun clear() {
        // Removing the key notifies observers, who then load an empty list.
        prefs.edit { remove(RECORDS_KEY) }
    }

    fun observe(onChanged: (List<AppNotificationRecord>) -> Unit): SharedPreferences.OnSharedPreferenceChangeListener {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == RECORDS_KEY) {
                onChanged(load())
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        return listener
    }

    fun stopObserving(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    private fun save(records: List<AppNotificationRecord>) {
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject()
                    .put("id", record.id)
                    .put("title", record.title)
                    .put("body", record.body)
                    .put("type", record.type)
                    .put("createdAt", record.createdAt)
                    .put("read", record.read)
            )
        }
        prefs.edit {
            putString(RECORDS_KEY, array.toString())
        }
    }

    private companion object {
        private const val MAX_RECORDS = 100
        const val RECORDS_KEY = "records"
    }
}
