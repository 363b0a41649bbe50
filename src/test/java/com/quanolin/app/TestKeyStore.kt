/*
 * Swaps the "AndroidKeyStore" JCA provider for one backed by a single in-memory map. Generator
 * makes a 256-bit AES key and stores it under the alias taken from its KeyGenParameterSpec. Store
 * reads and deletes keys in that same map. install must run before the app asks for the keystore,
 * and StandInBackend.before calls it for each test.
 */
package com.quanolin.app

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Robolectric has no "AndroidKeyStore" provider, which SecureAccountStore needs. This test-only
 * provider keeps the generated AES keys in memory for the test run.
 */
object TestKeyStore {
    /**
     * Shared by Store and Generator. install does not clear it, so keys live as long as the object
     * does.
     */
    private val keys = mutableMapOf<String, SecretKey>()

    fun install() {
        // addProvider does nothing when a provider with the same name is already installed, so any
        // earlier one is removed first.
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory test keystore") {
            init {
                // The JCA creates these classes by name through reflection, so they need public
                // no-argument constructors.
                put("KeyStore.AndroidKeyStore", Store::class.java.name)
                // Only AES key generation is mapped; any other algorithm asked of this provider is
                // not found.
                put("KeyGenerator.AES", Generator::class.java.name)
            }
        })
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineSize() = keys.size
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * KeyStore.load must be called before use; the no-op lets that call succeed with nothing
         * to read.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            // Any key that is not a SecretKey throws ClassCastException here.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = Unit
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = Unit
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Parameters of any other type throw ClassCastException.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        /**
         * addProvider puts this provider last, so getInstance("AES") gets a higher-priority
         * provider's generator instead of recursing into this one.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }
}
