/*
 * Tests the settings tab of VaultMainActivity and how the calculator lock reacts to it. Before
 * each test, pin grants storage permission and saves the PIN 1234. openSettings starts the main
 * screen and checks the settings radio. wrongPinShowsHint drives CalculatorActivity with a wrong
 * PIN four times and reports whether the error hint toast appeared. The tests cover the error-hint
 * switch, password reset, the bin count badge, purchase lookup with nothing bought, and the
 * fingerprint switch that needs a purchase.
 */
package vault.premium

import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.waitFor
import brariria.calculator.photo.vault.testing.deliverPurchase
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import app.common.FileUtils
import app.common.DeviceInfo
import app.common.PrefsStore
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.cal.CalFragment
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()


    @Before
    fun pin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A saved PIN puts the calculator in unlock mode, and the wrong-PIN test relies on that.
        DeviceInfo.savePassword("1234")
    }

    private fun openSettings(): VaultMainActivity {
        val activity = Robolectric.buildActivity(VaultMainActivity::class.java).setup().get()
        activity.findViewById<RadioGroup>(R.id.radioGroupMain).check(R.id.radioSettings)
        // Runs the looper so the checked-change listener can show the settings page before views
        // are looked up.
        idle()
        return activity
    }

    /** Types four wrong PINs, each followed by %, and returns whether the error hint was shown. */
    private fun wrongPinShowsHint(): Boolean {
        // Clears earlier toasts, so showedToast reflects only this run.
        ShadowToast.reset()
        val calc = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        idle()
        repeat(4) {
            // AC clears the display first, so each attempt enters 5678 rather than appending to
            // the last.
            calc.findViewById<View>(R.id.operatorAC).performClick()
            // 5678 differs from the saved 1234, and % submits it as a PIN attempt.
            for (d in listOf(R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8)) calc.findViewById<View>(d).performClick()
            calc.findViewById<View>(R.id.operatorPercent).performClick()
            idle()
        }
        return ShadowToast.showedToast(app.getString(R.string.error_hint))
    }

    @Test
    fun errorHintSwitchDecidesWhatAWrongPinShows() {
        // With the default setting, wrong PINs show the hint.
        assertTrue(wrongPinShowsHint())
        val activity = openSettings()
        val switch = activity.findViewById<Switch>(R.id.switchErrorHint)
        assertTrue(switch.isChecked)
        // Turning the switch off stores show_error_hint as false, and wrong PINs then show no
        // hint.
        switch.performClick()
        assertFalse(PrefsStore.get(app, "show_error_hint", true))
        assertFalse(wrongPinShowsHint())
    }

    @Test
    fun resetPasswordRestartsCalculatorInSetupMode() {
        val activity = openSettings()
        activity.findViewById<View>(R.id.btnResetPassword).performClick()
        // Confirms the reset in the AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(DeviceInfo.isPasswordSet())
        assertTrue(activity.isFinishing)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CalculatorActivity::class.java.name, next.component!!.className)
        // Masks the flags, so the check needs both NEW_TASK and CLEAR_TASK set and ignores any
        // others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            next.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Builds the calculator from the intent the reset started, so its extras decide the mode.
        val calc = Robolectric.buildActivity(CalculatorActivity::class.java, next).setup().get()
        assertTrue((calc.supportFragmentManager.findFragmentById(R.id.fragmentCal) as CalFragment).isSetupPasswordMode())
    }

    @Test
    fun badgesAndRetrievePurchaseWithNothingBought() {
        // One file in the bin photo directory makes the badge read (1) and shows the bin dot.
        File(FileUtils.getRecyclerPhotoDir(app), "gone.enc").writeBytes(byteArrayOf(1))
        val activity = openSettings()
        assertEquals("(1)", activity.findViewById<TextView>(R.id.recyclerCountText).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recyclerDot).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.recoveryMailDot).visibility)

        ShadowToast.reset()
        // With nothing bought the lookup ends in a toast. waitFor allows 500 tries of 20 ms looper
        // time plus a 20 ms sleep, about 20 s in all, well over the 4 s wait.
        activity.findViewById<View>(R.id.btnRetrievePurchase).performClick()
        // the query waits 4 s for billing before it answers
        waitFor("the answer") { ShadowToast.getLatestToast() != null }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_purchase_find)))
    }

    @Test
    fun fingerprintNeedsPremiumAndTurnsOnAfterAPurchase() {
        val activity = openSettings()
        val switch = activity.findViewById<Switch>(R.id.switchFingerUnlock)
        switch.performClick()
        idle()
        // not VIP: the switch stays off and the premium dialog opens instead
        assertFalse(switch.isChecked)
        assertFalse(PrefsStore.get(app, "is_fingerprint_enable", false))
        val premium = activity.supportFragmentManager.findFragmentByTag("PremiumDialogFragment") as PremiumDialogFragment
        // Buy reaches billing, which is unavailable here: nothing is granted
        premium.requireDialog().findViewById<View>(R.id.btnBuy).performClick()
        idle()
        // purchaseVip answers -1 here, and the switch stays off.
        assertEquals(-1, activity.billing.purchaseVip())
        assertFalse(switch.isChecked)

        // the test delivers a purchase to BillingManager's listener
        deliverPurchase(activity.billing, "ad_free_new")
        idle()
        // The delivered purchase sets vip_ad and turns fingerprint unlock on in both the switch
        // and the preference, with no second tap.
        assertTrue(PrefsStore.get(app, "vip_ad", false))
        assertTrue(switch.isChecked)
        assertTrue(PrefsStore.get(app, "is_fingerprint_enable", false))
    }
}
