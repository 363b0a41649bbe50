/*
 * Persists each account's avatar id in private shared preferences, checked against
 * accountAvatarOptions. Reading an account with no valid stored id picks a random snow-styled
 * option and saves it, so later reads return the same avatar.
 */
package com.quanolin.app

import android.content.Context
import androidx.core.content.edit

class AccountAvatarStore(context: Context) {
    private val preferences = context.getSharedPreferences("quanolin_account_avatars", Context.MODE_PRIVATE)

    fun avatarId(accountId: String): String {
        val key = preferenceKey(accountId)
        val stored = preferences.getString(key, null)
        // A stored id that is no longer in the option list counts as missing and gets replaced.
        if (stored != null && accountAvatarOptions.any { option -> option.id == stored }) return stored
        val generated = accountAvatarOptions.filter { option -> option.snowStyle }.random().id
        preferences.edit { putString(key, generated) }
        return generated
    }

    fun saveAvatarId(accountId: String, avatarId: String) {
        // Unknown ids are ignored, keeping the earlier choice.
        if (accountAvatarOptions.none { option -> option.id == avatarId }) return
        preferences.edit { putString(preferenceKey(accountId), avatarId) }
    }

    // Blank account ids share the "local" key
    private fun preferenceKey(accountId: String): String = "account_${accountId.trim().ifBlank { "local" }}"
}
