/*
 * Shows the cloud subscription screen. Three purchase cards start BillingManager purchases, and a
 * settings area holds the Wi-Fi-only switch, the Google account entry and the sync status.
 * onActivityCreated wires the buttons and settings, then registers a local broadcast receiver
 * whose actions refresh the cloud layout or the sync status; onDestroyView unregisters it. A
 * successful purchase swaps the purchase layout for the operation layout. Sign-in results return
 * through onActivityResult under request code 2000, which stores email and display name in
 * PrefsStore and starts a backup. The "email" preference is the state read by the account text,
 * the sync status and the logout prompt.
 */
package app.cloud.shop

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import app.base.UuidFragment
import app.common.AdManager
import app.common.AdUtils
import app.common.AnalyticsEvents
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import app.databinding.ViewIds

import brariria.calculator.photo.vault.app.FlagHolder
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.main.VaultMainActivity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CloudShopFragment : UuidFragment() {

    /**
     * Resolved on first use, which is setupCloudButtons during onActivityCreated; the cast throws
     * unless the host activity is a VaultMainActivity.
     */
    private val billingManager: BillingManager by lazy {
        (activity as VaultMainActivity).billing
    }

    private fun setupCloudButtons() {

        // The three cards are enabled from inside this callback, so they turn on only after the
        // billing manager reports its SKU details ready.
        billingManager.runWhenSkuDetailsReady {
            requireView().findViewById<CardView>(ViewIds.btnCloudMonth).isEnabled = true
            requireView().findViewById<CardView>(ViewIds.btnCloudSeason).isEnabled = true
            requireView().findViewById<CardView>(ViewIds.btnCloudYear).isEnabled = true
        }

        // One callback serves all three products: success leads to onSubscriptionSuccess, a user
        // cancel is only logged, and any other error shows a toast of "subscription failed: "
        // followed by the response code.
        billingManager.resultCallback = setResultCallback@{ success, error ->
            if (success) {
                onSubscriptionSuccess()
            } else {
                if (error == BillingResponseCode.USER_CANCELED) {
                    Logger.log("user cancel")
                    return@setResultCallback
                }

                // context?.run skips the toast when the callback arrives while the fragment has no
                // context.
                context?.run {
                    KeyboardUtils.showToast(this, "subscription failed: $error")
                }
            }
        }


        // Each card passes its own product id to purchaseSku and logs its own analytics event; the
        // outcome arrives later through resultCallback.
        requireView().findViewById<CardView>(ViewIds.btnCloudMonth).setOnClickListener {
            billingManager.purchaseSku("drive_monthly_new")
            AdManager.logEvent(
                requireContext(),
                AnalyticsEvents.cloudMonthClickedEvent
            )
        }
        requireView().findViewById<CardView>(ViewIds.btnCloudSeason).setOnClickListener {
            billingManager.purchaseSku("drive_season_new")
            AdManager.logEvent(
                requireContext(),
                AnalyticsEvents.cloudSeasonClickedEvent
            )
        }

        requireView().findViewById<CardView>(ViewIds.btnCloudYear).setOnClickListener {
            billingManager.purchaseSku("drive_yearly_new")
            AdManager.logEvent(
                requireContext(),
                AnalyticsEvents.cloudYearClickedEvent
            )
        }
    }

    private fun setupSettings() {
        val switchWifiOnly = requireView().findViewById<Switch>(ViewIds.switchWifiOnly)
        // An unset "only_wifi" preference reads as true, so the switch starts checked; each toggle
        // writes the new value straight back.
        switchWifiOnly.isChecked = PrefsStore.get(requireContext(), "only_wifi", true)
        switchWifiOnly.setOnCheckedChangeListener { _, isChecked ->
            PrefsStore.put(requireContext(), "only_wifi" to isChecked)
        }

        updateAccountText()
        requireView().findViewById<RelativeLayout>(ViewIds.btnSetupAccount).setOnClickListener {
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            gso.requestIdToken( "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
            val mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso.build())

            // A stored email means an account is set up, so the click offers logout instead of
            // sign-in. Confirming clears "email" and "display_name" to empty strings, signs the
            // client out and refreshes the account text.
            if (PrefsStore.get(requireContext(), "email", "").isNotEmpty()) {

                AlertDialog.Builder(requireContext())
                    .setMessage(brariria.calculator.photo.vault.R.string.sure_to_logout)
                    .setNegativeButton(brariria.calculator.photo.vault.R.string.cancel, null)
                    .setPositiveButton(brariria.calculator.photo.vault.R.string.logout) { _, _ ->
                        PrefsStore.put(requireContext(), "email" to "", "display_name" to "")
                        mGoogleSignInClient.signOut()
                        updateAccountText()
                    }
                    .show()

                return@setOnClickListener
            }

            // Request code 2000 is the one onActivityResult checks before handling the returned
            // account.
            val signInIntent: Intent = mGoogleSignInClient.signInIntent
            startActivityForResult(signInIntent, 2000)
        }

        requireView().findViewById<ImageView>(ViewIds.syncIcon).setOnClickListener {
            Logger.log("sync icon clicked")

            // Without a signed-in account the icon starts sign-in instead of a backup.
            if (!AdUtils.isSignedIn()) {
                startGoogleSignIn()
                return@setOnClickListener
            }

            AdUtils.startBackup()
        }

        // Passing false applies the layout switch without animation when the screen is first set
        // up.
        updateCloudLayout(false)
        updateSyncStatus()
    }

    /**
     * The purchase layout hides and the operation layout shows, animated with true and at once with
     * false. When cloud is not enabled, neither layout is touched.
     */
    private fun updateCloudLayout(animated: Boolean) {
        // Callers include the broadcast receiver and the billing result path, so the method
        // returns quietly when no context is attached.
        if (context == null) {
            return
        }

        if (!AdUtils.isCloudEnabled(requireContext())) {
            return
        }

        updateSyncStatus()

        if (animated) {
            view?.findViewById<View>(ViewIds.layoutCloudPurchase)?.let {
                KeyboardUtils.hideAnimated(it)
            }
            view?.findViewById<View>(ViewIds.layoutCloudOperation)?.let {
                KeyboardUtils.showAnimated(it)
            }
        } else {
            view?.findViewById<View>(ViewIds.layoutCloudPurchase)?.let {
                KeyboardUtils.hide(it)
            }
            view?.findViewById<View>(ViewIds.layoutCloudOperation)?.let {
                KeyboardUtils.show(it)
            }
        }
    }

    private fun onSubscriptionSuccess() {
        context?.run {
            KeyboardUtils.showToast(this, "subscription success")
        }
        // Animated because the switch follows a live purchase rather than screen setup.
        updateCloudLayout(true)
        // A signed-in account keeps its session; only a user without one is asked to sign in.
        if (!AdUtils.isSignedIn()) startGoogleSignIn()
    }

    /**
     * Both sync actions only refresh the status icon and text. A cloud state change reruns
     * updateCloudLayout, which also refreshes sync status when cloud is enabled.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_cloud_state_changed" -> {
                    updateCloudLayout(true)
                }
                "action_sync_start" -> {
                    updateSyncStatus()
                }
                "action_sync_complete" -> {
                    updateSyncStatus()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(brariria.calculator.photo.vault.R.layout.fragment_shop, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setupCloudButtons()
        setupSettings()

        // Registration comes after setupCloudButtons and setupSettings, so the views onReceive
        // updates are already wired. The filter lists the same three actions the receiver handles.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            syncReceiver, IntentFilter(
                "action_cloud_state_changed"
            ).apply {
                addAction("action_sync_complete")
                addAction("action_sync_start")
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering here ties the receiver to the view's lifetime, so no broadcast reaches it
        // after the view is destroyed.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(syncReceiver)
    }

    @SuppressLint("SetTextI18n")
    private fun updateAccountText() {
        // An empty email shows the setup prompt; otherwise the email itself becomes the account
        // label.
        val email = PrefsStore.get(requireContext(), "email", "")
        if (email.isEmpty()) {
            requireView().findViewById<TextView>(ViewIds.accountText).setText(brariria.calculator.photo.vault.R.string.setup_your_google_account)
            return
        }
        requireView().findViewById<TextView>(ViewIds.accountText).setText(email)
    }

    private fun updateSyncStatus() {
        Logger.log(": ${FlagHolder.isSyncing}")
        // Uses the application context, or returns when the fragment is detached, because the
        // preference reads below need a context.
        val context = context?.applicationContext ?: return


        // The state is chosen in order. No email gives the cloud-off icon and the setup prompt.
        // FlagHolder.isSyncing gives the sync icon and the syncing text. Otherwise the check icon
        // shows with the last sync time.
        if (PrefsStore.get(context, "email", "").isEmpty()) {
            requireView().findViewById<ImageView>(ViewIds.syncIcon)
                .setImageResource(brariria.calculator.photo.vault.R.drawable.ic_cloud_off_outline_big)
            requireView().findViewById<TextView>(ViewIds.syncContent)
                .setText(brariria.calculator.photo.vault.R.string.setup_your_google_account)
            return
        }

        if (FlagHolder.isSyncing) {
            requireView().findViewById<TextView>(ViewIds.syncContent)
                .setText(brariria.calculator.photo.vault.R.string.is_syncing)
            requireView().findViewById<ImageView>(ViewIds.syncIcon)
                    .setImageResource(brariria.calculator.photo.vault.R.drawable.ic_cloud_sync_big)

            return
        }

        requireView().findViewById<ImageView>(ViewIds.syncIcon)
            .setImageResource(brariria.calculator.photo.vault.R.drawable.ic_cloud_check_big)

        val lastSync = PrefsStore.get(
            context,
            "last_sync_time", 0L
        )
        // 0 is the default for a missing "last_sync_time", so an account that has never synced
        // shows empty text.
        if (lastSync == 0L) {
            requireView().findViewById<TextView>(ViewIds.syncContent).setText("")
            return
        }

        // The time is formatted as year-month-day hour:minute in the device's default locale and
        // appended after the last_sync string and a space.
        requireView().findViewById<TextView>(ViewIds.syncContent).setText(
            getString(brariria.calculator.photo.vault.R.string.last_sync) + " " + SimpleDateFormat(
                "yyyy-MM-dd HH:mm",
                Locale.getDefault()
            ).format(Date(lastSync))
        )
    }

    /**
     * Builds the same client options as the account button and follows its rule. With an email
     * already stored it asks to log out; otherwise it launches the sign-in intent under request
     * code 2000.
     */
    private fun startGoogleSignIn() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        gso.requestIdToken( "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
        val mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso.build())

        if (PrefsStore.get(requireContext(), "email", "").isNotEmpty()) {

            AlertDialog.Builder(requireContext())
                .setMessage(brariria.calculator.photo.vault.R.string.sure_to_logout)
                .setNegativeButton(brariria.calculator.photo.vault.R.string.cancel, null)
                .setPositiveButton(brariria.calculator.photo.vault.R.string.logout) { _, _ ->
                    PrefsStore.put(requireContext(), "email" to "", "display_name" to "")
                    mGoogleSignInClient.signOut()
                    updateAccountText()
                }
                .show()

            return
        }
        val signInIntent: Intent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code gets only the superclass handling above.
        if (requestCode == 2000) {
            // A cancelled or failed sign-in only logs the result code and leaves the stored
            // account data unchanged.
            if (resultCode != Activity.RESULT_OK) {
                Logger.log("result code $resultCode")
                return
            }

            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult throws ApiException when sign-in failed; the catch below only logs it.
            try {
                val account =
                    task.getResult(ApiException::class.java)
                Logger.log("name:${account?.displayName} email:${account?.email} id:${account?.id}")

                // Nothing is stored or backed up when the account has no email, but the account
                // text is still refreshed after this block.
                account?.email?.let {

                    PrefsStore.put(requireContext(), "email" to it)

                    // The display name falls back to the email, so a sign-in that returns an email
                    // always writes a display name as well.
                    if (account.displayName != null) {
                        PrefsStore.put(
                            requireContext(),
                            "display_name" to account.displayName!!
                        )
                    } else {
                        PrefsStore.put(requireContext(), "display_name" to it)
                    }

                    // The sign-in email becomes the recovery email only when none is saved yet; an
                    // existing one is kept.
                    if (TextUtils.isEmpty(RecoveryEmailStore.loadRecoveryEmail())) {
                        RecoveryEmailStore.saveRecoveryEmail(it)
                    }

                    // The backup starts only after the email and display name have been stored.
                    AdUtils.startBackup()
                }

                updateAccountText()
            } catch (e: ApiException) {
                Logger.log(e.localizedMessage)
            }
        }
    }
}
