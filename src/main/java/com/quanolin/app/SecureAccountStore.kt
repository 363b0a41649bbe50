/*
 * Stores an account token in private shared preferences, AES-GCM encrypted under an Android
 * Keystore key, and caches the plaintext. Reads try the cache, then the encrypted entry, then an
 * unencrypted token in a second preferences file, which is re-saved encrypted and removed there.
 * Saves and clears update the cache and both files under the instance lock.
 */
package com.quanolin.app

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyStore
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

class SecureAccountStore(context: Context) {
    private val appContext = context.applicationContext
    private val securePrefs = appContext.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE)
    private val legacyPrefs = appContext.getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
    /**
     * Null means not yet loaded; an empty string means no token and keeps later reads off storage.
     */
    @Volatile private var cachedToken: String? = null

    fun token(): String {
        cachedToken?.let { return it }
        return synchronized(this) {
            // A transient decryption failure throws before anything is cached, so the next call
            // retries.
            cachedToken ?: readEncryptedToken().ifBlank { migrateLegacyToken() }.also { cachedToken = it }
        }
    }

    fun saveToken(value: String) {
        val trimmed = value.trim()
        synchronized(this) {
            if (trimmed.isBlank()) {
                securePrefs.edit().remove(TOKEN_KEY).apply()
                cachedToken = ""
            } else {
                val cipher = Cipher.getInstance(TRANSFORMATION)
                // The key requires randomized encryption, so the keystore picks the IV and it is
                // read back from the cipher.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey())
                val encrypted = cipher.doFinal(trimmed.toByteArray(Charsets.UTF_8))
                // Payload is IV then ciphertext with tag: a 5-byte token gives 12 + 5 + 16 = 33
                // bytes.
                val payload = cipher.iv + encrypted
                securePrefs.edit().putString(
                    TOKEN_KEY,
                    Base64.encodeToString(payload, Base64.NO_WRAP)
                ).apply()
                cachedToken = trimmed
            }
            // Removed in both branches so a later read cannot migrate a stale token back.
            legacyPrefs.edit().remove(LEGACY_TOKEN_KEY).apply()
        }
    }

    fun clear() {
        synchronized(this) {
            cachedToken = ""
            securePrefs.edit().remove(TOKEN_KEY).apply()
            legacyPrefs.edit().remove(LEGACY_TOKEN_KEY).apply()
        }
    }

    private fun readEncryptedToken(): String {
        val encoded = securePrefs.getString(TOKEN_KEY, "").orEmpty()
        if (encoded.isBlank()) return ""
        return try {
            val payload = Base64.decode(encoded, Base64.NO_WRAP)
            // A payload no longer than the 12-byte IV fails here with IllegalArgumentException,
            // treated below as unusable data.
            require(payload.size > GCM_IV_BYTES)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(
                Cipher.DECRYPT_MODE,
                secretKey(),
                GCMParameterSpec(GCM_TAG_BITS, payload.copyOfRange(0, GCM_IV_BYTES))
            )
            String(cipher.doFinal(payload.copyOfRange(GCM_IV_BYTES, payload.size)), Charsets.UTF_8)
        } catch (error: Throwable) {
            // Corrupt data or an invalidated key cannot recover, so the entry is dropped and
            // token() falls back to the legacy store.
            if (error.isPermanentlyInvalidToken()) {
                securePrefs.edit().remove(TOKEN_KEY).apply()
                ""
            } else {
                throw IllegalStateException("Saved account token is temporarily unavailable", error)
            }
        }
    }

    /**
     * Checks the exception and every cause in its chain.
     */
    private fun Throwable.isPermanentlyInvalidToken(): Boolean = generateSequence(this) {
        it.cause
    }.any {
        it is AEADBadTagException ||
            it is KeyPermanentlyInvalidatedException ||
            it is IllegalArgumentException
    }

    private fun migrateLegacyToken(): String {
        val legacyToken = legacyPrefs.getString(LEGACY_TOKEN_KEY, "").orEmpty()
        if (legacyToken.isBlank()) return ""
        // A legacy token that cannot be moved into secure storage is kept and moved on a later read.
        return runCatching {
            // Runs inside the lock token() already holds; on success it encrypts the token and
            // deletes the legacy entry.
            saveToken(legacyToken)
            legacyToken.trim()
        }.getOrElse {
            legacyToken.trim()
        }
    }

    /**
     * Reuses the key under the alias, creating a 256-bit AES-GCM key without padding only when
     * none exists.
     */
    private fun secretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
        generator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        const val SECURE_PREFS = "quanolin_secure"
        const val LEGACY_PREFS = "quanolin"
        const val TOKEN_KEY = "account_token_aes_gcm"
        const val LEGACY_TOKEN_KEY = "account_token"
        const val ANDROID_KEYSTORE = "AndroidKeyStore"
        const val KEY_ALIAS = "quanolin_account_token_v1"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val GCM_TAG_BITS = 128
        const val GCM_IV_BYTES = 12
    }
}
