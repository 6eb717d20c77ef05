/*
 * Prepares an AES/CBC/PKCS7 cipher backed by the Keystore that needs user authentication, then
 * starts fingerprint authentication with it. Construction looks up the AndroidKeyStore, an AES key
 * generator and the cipher. It then generates a key under one fixed alias and initializes the
 * cipher to encrypt with it. authenticate() wraps that cipher in a CryptoObject and passes it to
 * FingerprintManager with the supplied callback. It also keeps a CancellationSignal, which
 * cancel() later triggers. cancel() does anything only after authenticate() has created that
 * signal.
 */
package brariria.calculator.photo.vault.modules.cal

import android.annotation.TargetApi
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import app.common.Logger
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

/**
 * authCallback receives the authentication results; if it is null, authenticate() throws inside
 * its own try block, so no authentication starts.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintKeyHelper(private val context: Context, private val authCallback: FingerprintManager.AuthenticationCallback?) {
    /**
     * Null until authenticate() runs, and replaced on each call, so cancel() reaches only the
     * latest request.
     */
    private var cancellationSignal: CancellationSignal? = null
    private lateinit var keyStore: KeyStore
    private lateinit var keyGenerator: KeyGenerator
    private lateinit var cipher: Cipher

    /**
     * The order matters: createKey and initCipher use keyStore and keyGenerator, so both must be
     * assigned first; any failed lookup becomes a RuntimeException, and construction fails.
     */
    init {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore")
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to get an instance of KeyStore", e)
        }

        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get an instance of KeyGenerator", e)
        } catch (e: NoSuchProviderException) {
            throw RuntimeException("Failed to get an instance of KeyGenerator", e)
        }

        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7)
            Logger.log("try to init cipher")
            // A key is generated under the same alias every time a helper is constructed, with
            // invalidation on new biometric enrollment requested.
            createKey(KEY_NAME_DEFAULT, true)
            // The Boolean result is not checked, so if the key is missing or invalidated, the
            // cipher stays uninitialized while construction still succeeds.
            initCipher(cipher, KEY_NAME_DEFAULT)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        } catch (e: NoSuchPaddingException) {
            throw RuntimeException("Failed to get an instance of Cipher", e)
        }
    }

    /**
     * The key's purposes, block mode and padding match the cipher's transformation, and it
     * requires user authentication before use.
     */
    private fun createKey(keyName: String, invalidatedByBiometricEnrollment: Boolean) {
        try {
            // load(null) initializes the AndroidKeyStore instance, which must happen before the
            // generator writes into it.
            keyStore.load(null)

            val builder = KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT
                    or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_PKCS7)

            // setInvalidatedByBiometricEnrollment exists only from API 24 (N), so older devices
            // keep their default behaviour.
            if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
            }

            // The exceptions caught below have empty handlers, so a failed generation leaves no
            // key behind, and initCipher then returns false.
            keyGenerator.init(builder.build())
            keyGenerator.generateKey()
        } catch (e: NoSuchAlgorithmException) {

        } catch (e: InvalidAlgorithmParameterException) {

        } catch (e: CertificateException) {

        } catch (e: IOException) { }

    }

    /**
     * Returns true once the alias's key is loaded and the cipher is set to encrypt. It returns
     * false when no key exists or the key was permanently invalidated. Every other failure is
     * rethrown as a RuntimeException.
     */
    private fun initCipher(cipher: Cipher, keyName: String): Boolean {
        try {
            keyStore.load(null)
            // Keystore keys here have no password, hence null; the nullable cast lets a missing
            // alias reach the null check instead of failing the cast.
            val key = keyStore.getKey(keyName, null) as SecretKey?
            if (key == null) {
                Logger.log("key init failed.")
                return false
            }
            cipher.init(Cipher.ENCRYPT_MODE, key)
            return true
        } catch (e: KeyPermanentlyInvalidatedException) {
            return false
        } catch (e: KeyStoreException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: CertificateException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: UnrecoverableKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: IOException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException("Failed to init Cipher", e)
        } catch (e: InvalidKeyException) {
            throw RuntimeException("Failed to init Cipher", e)
        }

    }

    /**
     * Flags are 0 and the handler is null, so callbacks arrive through FingerprintManager's
     * default looper. Any exception is caught, and in that case the callback is never notified.
     */
    fun authenticate() {
        try {
            val manager = context.getSystemService(FingerprintManager::class.java) as FingerprintManager
            val crypto = FingerprintManager.CryptoObject(cipher)
            cancellationSignal = CancellationSignal()
            manager.authenticate(crypto, cancellationSignal, 0, authCallback!!, null)
        } catch (e: Exception) { }
    }

    fun cancel() {
        try {
            cancellationSignal?.cancel()
        } catch (e: Exception) { }
    }

    companion object {
        /**
         * The one alias shared by createKey and initCipher, so both always refer to the same key.
         */
        private const val KEY_NAME_DEFAULT = "default_key"
    }
}
