/*
 * Stand-in for the device keystore ("AndroidKeyStore" JCA provider), which Robolectric lacks. Only the
 * host side (the runner and the tests) registers it, never the app.
 */
package com.example.myapplication

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Robolectric 4.18.1 has no "AndroidKeyStore" JCA provider. This is the least that Tink's
 * AndroidKeystoreKmsClient / androidx.security MasterKey + EncryptedSharedPreferences need:
 * KeyStore "AndroidKeyStore" (in-memory secret keys) and KeyGenerator "AES" taking a KeyGenParameterSpec.
 * Keys are plain SecretKeySpec, so the JDK's own AES/GCM/NoPadding does the crypto.
 */
object FakeAndroidKeyStore {
    private val keys = ConcurrentHashMap<String, Key>()
    private val created = ConcurrentHashMap<String, Date>()

    @Synchronized fun install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(TheProvider())
    }

    class TheProvider : Provider("AndroidKeyStore", "1.0", "fake AndroidKeyStore for Robolectric") {
        init {
            putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = Store()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesGen::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesGen()
            })
        }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = created[alias]
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key; created[alias] = Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("unsupported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("unsupported")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias); created.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * These do nothing, and keys live only in this object's maps for the life of the test
         * process; the real AndroidKeyStore keeps keys on the device across runs.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    }

    class AesGen : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random: SecureRandom = SecureRandom()
        override fun engineInit(random: SecureRandom?) = throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
            if (random != null) this.random = random
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw InvalidAlgorithmParameterException("KeyGenParameterSpec required")
        override fun engineGenerateKey(): SecretKey {
            val s = spec ?: throw IllegalStateException("not initialized")
            val bits = if (s.keySize > 0) s.keySize else 256
            // The key bytes here are plain and extractable, and the spec's purposes and block
            // modes are not enforced. Keys made by the real AndroidKeyStore stay inside it, and
            // getEncoded gives null.
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            keys[s.keystoreAlias] = key; created[s.keystoreAlias] = Date()
            return key
        }
    }
}
