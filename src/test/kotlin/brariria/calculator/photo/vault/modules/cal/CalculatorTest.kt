/*
 * Drives the calculator activity under Robolectric by clicking keypad views, then checks the
 * display, the stored PIN, dialogs, toasts and started activities. `launch` saves a PIN and grants
 * storage permission before building the activity, so every test starts unlocked-ready unless it
 * passes null or false. `press` turns each character of a string into a button id through `keys`,
 * clicks the buttons in order, and then idles the main looper. A PIN is entered as its digits
 * followed by '%'. The fingerprint test registers `HostKeyStore` as a JCA provider; its key
 * generator and key store read and write one static map keyed by alias.
 */
package brariria.calculator.photo.vault.modules.cal

import app.common.PrefsStore
import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.waitFor
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.security.keystore.KeyGenParameterSpec
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.common.DeviceInfo
import app.vault.network.ApiClient
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.forget.RecoverySetupActivity
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import stubs.server.BackendServer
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
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** Calculator and lock screen, started from the launcher. */
@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    /**
     * The getter reads the application again on each access, so it always returns the application
     * Robolectric created for the running test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Every character that `press` accepts must be a key here: 'n' is the sign toggle and 'c' is
     * the clear button. `getValue` throws NoSuchElementException for any other character, so a
     * typo in a test string fails at once instead of being skipped.
     */
    private val keys = mapOf(
        '0' to R.id.digit0, '1' to R.id.digit1, '2' to R.id.digit2, '3' to R.id.digit3, '4' to R.id.digit4,
        '5' to R.id.digit5, '6' to R.id.digit6, '7' to R.id.digit7, '8' to R.id.digit8, '9' to R.id.digit9,
        '.' to R.id.digitDot, '+' to R.id.operatorPlus, '-' to R.id.operatorMinus, '*' to R.id.operatorMultiply,
        '/' to R.id.operatorDivide, '=' to R.id.operatorEquals, '%' to R.id.operatorPercent,
        'n' to R.id.operatorPN, 'c' to R.id.operatorAC,
    )


    /**
     * With `pin` null, no password is saved and the activity shows its first-run path. With
     * `granted` false, the permission is left untouched. `setup()` runs create, start and resume,
     * and `idle()` drains posted work before the caller inspects views.
     */
    private fun launch(pin: String? = "4821", granted: Boolean = true): CalculatorActivity {
        pin?.let { DeviceInfo.savePassword(it) }
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(CalculatorActivity::class.java).setup().get().also { idle() }
    }

    /**
     * The method returns its receiver, so a call chains straight into `display()` or `text()`.
     * `idle()` runs once after all clicks, not after each click.
     */
    private fun Activity.press(typed: String): Activity {
        typed.forEach { findViewById<View>(keys.getValue(it)).performClick() }
        idle()
        return this
    }

    /**
     * Reads the current text of any TextView by id as a plain String.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.display() = text(R.id.displayText)

    @Test
    fun arithmeticShowsGroupedResultsAndErrorOnDivideByZero() {
        // The default launch saves the PIN and grants storage permission, but the unlock path is
        // not used here.
        val a = launch()
        // no precedence: chained operators evaluate left to right, (12 + 3) × 4
        assertEquals("60", a.press("12+3*4=").display())
        // 'c' first clears the previous result. Then 1234 × 1000 = 1234000, and the display groups
        // it in threes with commas.
        assertEquals("1,234,000", a.press("c1234*1000=").display())
        assertEquals("ERROR", a.press("c1/0=").display())
        // After ERROR, typing "5+" still shows ERROR, so the error stays until a clear.
        assertEquals("ERROR", a.press("5+").display())
        // A single clear after an error brings the display back to 0.
        assertEquals("0", a.press("c").display())
    }

    @Test
    fun engineRulesChainPercentSignAndClear() {
        val a = launch()
        // Pressing '*' evaluates the pending 2 + 3 and shows 5 before the next operand is entered.
        assertEquals("5", a.press("2+3*").display())
        // 4 '=' then applies the stored '*' to 5, giving 20.
        assertEquals("20", a.press("4=").display())
        // '%' with no right operand turns 50 into 0.5 and shows it. '=' then adds: 50 + 0.5 =
        // 50.5.
        assertEquals("0.5", a.press("c50+%").display())
        assertEquals("50.5", a.press("=").display())
        // 'n' negates the 7 being entered, so -7 × 3 = -21.
        assertEquals("-21", a.press("c7n*3=").display())
        // C drops the right input only, keeping 12 +; a second press clears everything
        assertEquals("C", a.press("c12+3").text(R.id.operatorAC))
        // After the right operand is dropped, the button label goes back to AC.
        assertEquals("AC", a.press("c").text(R.id.operatorAC))
        // The kept "12 +" meets the new 4: 12 + 4 = 16.
        assertEquals("16", a.press("4=").display())
        // One 'c' removes only the 3, so 5 + 2 = 7.
        assertEquals("7", a.press("c5+3c2=").display())
        // Two presses clear everything, so the 2 stands alone.
        assertEquals("2", a.press("c5+3cc2=").display())
    }

    @Test
    fun firstRunPinIsSavedThenUnlocksOnlyWithTheSamePin() {
        // No saved PIN, so the activity starts in setup mode with its info text and hint dialog.
        val a = launch(pin = null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.textInfo).visibility)
        assertTrue(ShadowDialog.getLatestDialog().isShowing) // setup hint
        // On first run, the first digits followed by '%' become the PIN.
        a.press("4821%")
        assertTrue(DeviceInfo.isPasswordSet() && DeviceInfo.isPasswordCorrect("4821"))
        val reminder = ShadowDialog.getLatestDialog()
        // The reminder dialog repeats the chosen PIN back to the user.
        assertTrue(reminder.findViewById<TextView>(R.id.dialog_text_content).text.contains("4821"))
        reminder.findViewById<View>(R.id.dialog_btn_ok).performClick()
        assertEquals(View.GONE, a.findViewById<View>(R.id.textInfo).visibility)

        // A wrong PIN starts no activity.
        a.press("1111%")
        assertNull(shadowOf(a).nextStartedActivity)
        a.press("4821%")
        // The right PIN opens the vault in a new task and finishes the calculator.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(VaultMainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(a.isFinishing)
    }

    @Test
    fun wrongPinHintFromTheFourthMissAndPermissionAskedFirst() {
        val a = launch()
        // Three misses show no toast; the hint appears only on the fourth.
        repeat(3) { a.press("1111%") }
        assertNull(ShadowToast.getTextOfLatestToast())
        a.press("1111%")
        assertEquals(app.getString(R.string.error_hint), ShadowToast.getTextOfLatestToast())

        // This second activity is built without a grant and then denied, so the correct PIN must
        // ask for the permission first.
        val b = launch(granted = false).also { shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) }
        b.press("4821%")
        // `nextStartedActivity` consumes started intents in order: the first is the permission
        // request, and the next call returns null.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(b).nextStartedActivity.action)
        assertNull(shadowOf(b).nextStartedActivity) // the vault did not open
        assertTrue(shadowOf(b).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    @Test
    fun recoveryEmailRoundTripsAndInvalidIsRefused() {
        // The email is saved before the activity is built, so the field must show it pre-filled.
        RecoveryEmailStore.saveRecoveryEmail("old@example.com")
        val s = Robolectric.buildActivity(RecoverySetupActivity::class.java).setup().get()
        val edit = s.findViewById<EditText>(R.id.editEmail)
        assertEquals("old@example.com", edit.text.toString())
        // An invalid address brings a toast, keeps the screen open and leaves the stored email
        // unchanged.
        edit.setText("not-an-email")
        s.findViewById<View>(R.id.btnDone).performClick()
        assertEquals(app.getString(R.string.not_invalid_email), ShadowToast.getTextOfLatestToast())
        assertFalse(s.isFinishing)
        assertEquals("old@example.com", RecoveryEmailStore.loadRecoveryEmail())
        // Surrounding spaces are trimmed before saving, and a valid save finishes the activity.
        edit.setText(" new@example.com ")
        s.findViewById<View>(R.id.btnDone).performClick()
        assertEquals("new@example.com", RecoveryEmailStore.loadRecoveryEmail())
        assertTrue(s.isFinishing)
    }

    @Test
    fun longPressPercentWithoutEmailStartsSignInAndACancelIsReported() {
        // No recovery email is stored, so a long press on '%' starts a sign-in activity for
        // result. `performLongClick` returns true when the press was handled.
        val a = launch()
        assertTrue(a.findViewById<View>(R.id.operatorPercent).performLongClick())
        val signIn = shadowOf(a).nextStartedActivityForResult
        assertNotNull(signIn)
        // Feeding back RESULT_CANCELED with no data must show the setup-failed toast.
        shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(app.getString(R.string.email_setup_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recoveryCodeLongPressSendsTheMailThroughTheServer() {
        // The client is pointed at `server.url()`, and `finally` stops the server even when an
        // assertion fails.
        val server = BackendServer.start(0)
        try {
            ApiClient.serverUrl = server.url()
            RecoveryEmailStore.saveRecoveryEmail("owner@example.com")
            val a = launch()
            // With a stored recovery email and these digits typed, the long press sends a mail to
            // that address whose text holds the saved PIN. Afterwards the display is reset to 0.
            a.press("171006")
            a.findViewById<View>(R.id.operatorPercent).performLongClick()
            val expected = app.getString(R.string.check_your_mailbox)
            // The toast appears only after the request to the server completes, so the test polls
            // with `waitFor` instead of idling once.
            waitFor("the toast") { ShadowToast.getTextOfLatestToast() == expected }
            assertEquals("owner@example.com", server.outbox.single().get("to").asString)
            assertTrue(server.outbox.single().get("text").asString.contains("4821"))
            assertEquals("0", a.display())
        } finally {
            server.stop()
        }
    }

    @Test
    fun fingerprintUnlockWhenSwitchedOn() {
        // Security's provider list lasts for the whole JVM, so the check keeps a provider with
        // this name from being registered twice across tests.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(HostKeyStore())
        // The fingerprint feature, detected hardware and one enrolled fingerprint are all set up
        // before launch, together with the app's own enable flag.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fm = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fm.setIsHardwareDetected(true)
        fm.setDefaultFingerprints(1)
        PrefsStore.put(app, "is_fingerprint_enable" to true)
        val a = launch()
        // The success is signalled after `launch`, so the listener the activity registered while
        // starting receives it.
        fm.authenticationSucceeds()
        idle()
        assertEquals(VaultMainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /** Stand-in for the device's "AndroidKeyStore" (absent on the host): AES keys kept in memory by alias. */
    class HostKeyStore : Provider("AndroidKeyStore", 1.0, "host stand-in for the Android key store") {
        /**
         * These entries make `KeyStore.getInstance("AndroidKeyStore")` resolve to Store, and an
         * AES KeyGenerator requested from this provider resolve to Generator.
         */
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", Generator::class.java.name)
        }

        /**
         * Only the `AlgorithmParameterSpec` overload sets `alias`, and it casts to
         * KeyGenParameterSpec, so any other spec type throws ClassCastException. The key-size and
         * random-only inits change nothing.
         */
        class Generator : KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(random: SecureRandom?) = Unit
            override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
            override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
                alias = (params as KeyGenParameterSpec).keystoreAlias
            }
            /**
             * The key material comes from the SunJCE AES generator. The key is recorded under the
             * last alias set, so Store later returns this same key object.
             */
            override fun engineGenerateKey(): SecretKey =
                KeyGenerator.getInstance("AES", "SunJCE").generateKey().also { keys[alias] = it }
        }

        /**
         * All entries live in the companion `keys` map, so every Store instance sees the same
         * keys. `engineLoad` does nothing, so keys survive a reload. No certificates are ever
         * returned, and raw-byte keys, certificate entries and `engineStore` throw
         * UnsupportedOperationException.
         */
        class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
            override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
            override fun engineAliases() = Collections.enumeration(keys.keys)
            override fun engineSize() = keys.size
            override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
            override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String): Date? = null
            /**
             * The key is cast to SecretKey, so any other Key type throws ClassCastException.
             */
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) { keys[alias] = key as SecretKey }
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
        }

        companion object {
            /**
             * This map is static, so keys added in one test remain for later tests in the same
             * class loader; nothing here clears it.
             */
            val keys = HashMap<String, SecretKey>()
        }
    }
}
