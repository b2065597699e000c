/*
 * Creates and checks an RSA key pair in the Android keystore under a caller-chosen alias, and uses
 * it to turn strings into Base64 ciphertext and back. Call ensureKeyPair before encrypt or
 * decrypt: it generates the pair when it is absent and replaces it when its certificate no longer
 * validates. Every method reaches the keystore through one lazily loaded instance cached in the
 * object. encrypt uses the certificate's public key and decrypt uses the private key, both with
 * RSA/ECB/PKCS1 padding, and both return null instead of throwing on failure.
 */
package com.selrano.android.amazeplayer.p

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.X509Certificate
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

object KeyStoreHelper {

    /**
     * Set by sharedKeyStore on first use and shared by every method of the object.
     */
    private var keyStore: KeyStore? = null

    private fun sharedKeyStore(): KeyStore {
        keyStore?.let { return it }
        try {
            val result = KeyStore.getInstance("AndroidKeyStore")
            keyStore = result
            result.load(null)
            return result
        } catch (e: Exception) {
            // Any lookup or load failure surfaces as a KeyStoreException, which the callers below
            // catch and turn into a false, null or state result.
            throw KeyStoreException("Load keystore failed")
        }
    }

    /**
     * Returns false instead of throwing when the entry cannot be removed; ensureKeyPair ignores
     * the result and relies on the check that follows.
     */
    private fun deleteAlias(name: String): Boolean {
        try {
            sharedKeyStore().deleteEntry(name)
        } catch (e: Exception) {
            return false
        }
        return true
    }

    // Returns 2 when the key pair is usable, 0 when the stored certificate is invalid, 1 when creation failed.
    private fun checkKeyState(context: Context, name: String): Int {
        try {
            // A missing alias means a fresh pair is generated and reported usable at once.
            if (!sharedKeyStore().containsAlias(name)) {
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                // Key and certificate are valid for 12 months from now. After that checkValidity
                // fails and ensureKeyPair replaces the pair, so text encrypted under the old pair
                // cannot be decrypted with the new one.
                end.add(Calendar.MONTH, 12)
                // Below API 23 only the older KeyPairGeneratorSpec exists. From 23 on the padding
                // must be declared, and PKCS1 here matches the transformation that encrypt and
                // decrypt request.
                val spec = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    KeyPairGeneratorSpec.Builder(context)
                        .setAlias(name)
                        .setSerialNumber(BigInteger.ONE)
                        .setSubject(X500Principal("CN=MediaApp, O=ExampleCorp"))
                        .setStartDate(start.time)
                        .setEndDate(end.time)
                        .build()
                } else {
                    KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .setCertificateSubject(X500Principal("CN=MediaApp, O=ExampleCorp"))
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                        .setKeyValidityStart(start.time)
                        .setKeyValidityEnd(end.time)
                        .setCertificateNotBefore(start.time)
                        .setCertificateNotAfter(end.time)
                        .setUserAuthenticationRequired(false)
                        .build()
                }
                val keyGen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                keyGen.initialize(spec)
                // generateKeyPair stores the pair in the keystore under the alias, so the returned
                // pair itself is not needed.
                keyGen.generateKeyPair()
                return 2
            } else {
                try {
                    // An existing alias that holds no private key entry fails the cast and counts
                    // as invalid, like an expired or not-yet-valid certificate.
                    val entry = sharedKeyStore().getEntry(name, null) as KeyStore.PrivateKeyEntry
                    val c = entry.certificate as X509Certificate
                    c.checkValidity()
                } catch (e: Exception) {
                    return 0
                }
            }
        } catch (e: Exception) {
            return 1
        }
        return 2
    }

    /**
     * Example: if the stored certificate is past its end date, the first check returns 0, the
     * alias is deleted, and the second check generates a new pair and returns 2, giving true. Only
     * one retry is made, so a second 0 or a 1 gives false.
     */
    fun ensureKeyPair(context: Context, alias: String): Boolean {
        var state = checkKeyState(context, alias)
        if (state == 0) {
            deleteAlias(alias)
            state = checkKeyState(context, alias)
        }
        return state == 2
    }

    fun decrypt(alias: String, base64Str: String): String? {
        try {
            // From API 28 the key is fetched directly with getKey; older releases go through the
            // PrivateKeyEntry.
            val privateKey = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sharedKeyStore().getKey(alias, null)
            } else {
                (sharedKeyStore().getEntry(alias, null) as KeyStore.PrivateKeyEntry).privateKey
            }
            val c: Cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" +
                    KeyProperties.BLOCK_MODE_ECB + "/" +
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            c.init(Cipher.DECRYPT_MODE, privateKey)
            // Input must be Base64 without line wrapping, as encrypt produces it; any decode, key
            // or cipher failure ends in the empty catch and returns null.
            val cipherInputStream = CipherInputStream(ByteArrayInputStream(Base64.decode(base64Str, Base64.NO_WRAP)), c)
            val values = ArrayList<Byte>()
            // Reads one decrypted byte at a time until the stream reports -1, then copies the list
            // into an array.
            while (true) {
                val nextByte = cipherInputStream.read()
                if (nextByte == -1) {
                    break
                }
                values.add(nextByte.toByte())
            }
            val bytes = ByteArray(values.size)
            for (i in bytes.indices) {
                bytes[i] = values[i]
            }
            // Kotlin's String(ByteArray) decodes as UTF-8, the same charset toByteArray uses in
            // encrypt.
            return String(bytes)
        } catch (e: Exception) {
        }
        return null
    }

    fun encrypt(alias: String, source: String): String? {
        // Empty input gives null, the same result as a failure.
        if (source.isEmpty()) {
            return null
        }
        try {
            val cert = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                sharedKeyStore().getCertificate(alias)
            } else {
                (sharedKeyStore().getEntry(alias, null) as KeyStore.PrivateKeyEntry).certificate
            }
            val publicKey = cert.publicKey
            val c: Cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_RSA + "/" +
                    KeyProperties.BLOCK_MODE_ECB + "/" +
                    KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            c.init(Cipher.ENCRYPT_MODE, publicKey)
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, c)
            // close must run before the buffer is read, because it finishes the cipher and writes
            // the final output.
            cipherOutputStream.write(source.toByteArray())
            cipherOutputStream.close()

            val vals = outputStream.toByteArray()
            return Base64.encodeToString(vals, Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
