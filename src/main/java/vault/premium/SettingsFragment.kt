/*
 * Drives the vault settings screen, covering the recycler bin badge, the recovery mail badge,
 * password reset, purchase restore, and the error-hint and fingerprint switches. Click handlers
 * are attached once in onActivityCreated, after the view exists, and the badges are refreshed on
 * each onResume. Turning fingerprint unlock on without the voucher unlocked reverts the switch,
 * offers PremiumDialogFragment and sets premiumDialogShown. orderReceiver later turns the switch
 * back on when a local order-state broadcast arrives. Purchase restore queries billing on an io
 * thread and reports the result on the main thread.
 */
package vault.premium

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.databinding.ViewIds
import app.base.UuidFragment
import app.common.AdUtils
import app.common.DeviceInfo
import app.common.DialogHelper
import app.common.FileUtils
import app.common.KeyboardUtils
import app.common.Logger
import app.common.ProgressDialogFragment
import app.common.getPref
import app.common.putPrefs
import app.voucher.VoucherKeys
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.forget.RecoverySetupActivity
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.modules.settings.recycler.RecyclerActivity
import brariria.calculator.photo.vault.widget.RedDotView
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class SettingsFragment : UuidFragment() {

    /**
     * This flag is only ever set to true, so every order-state broadcast after the first offer
     * re-checks the switch.
     */
    private var premiumDialogShown = false

    /**
     * Because it is lazy, the cast runs on first use and throws ClassCastException if the host is
     * not a VaultMainActivity.
     */
    private val billing by lazy {
        (activity as VaultMainActivity).billing
    }

    override fun onResume() {
        super.onResume()
        // 更新recycler文件夹个数
        updateRecyclerBadge()
        updateRecoveryBadge()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupSettingsItems()
        // This is paired with unregisterReceiver in onDestroyView, and both calls use the same
        // receiver instance.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(orderReceiver, IntentFilter("action_order_state_changed"))
    }

    private fun setupSettingsItems() {
        requireView().findViewById<RelativeLayout>(ViewIds.recyclerEntrance).setOnClickListener {
            startActivity(Intent(context, RecyclerActivity::class.java))
        }
        requireView().findViewById<RelativeLayout>(ViewIds.btnRetrievePurchase).setOnClickListener {
            retrievePurchase()
        }
        requireView().findViewById<RelativeLayout>(ViewIds.btnSetupRecoveryMail)
            .setOnClickListener {
                startActivity(Intent(context, RecoverySetupActivity::class.java))
            }
        requireView().findViewById<RelativeLayout>(ViewIds.btnResetPassword).setOnClickListener {
            confirmResetPassword()
        }
        setupFingerprint()
        // The switch defaults to on when the preference has never been written, and each toggle
        // writes it straight back.
        requireView().findViewById<Switch>(ViewIds.switchErrorHint).isChecked =
            requireContext().getPref("show_error_hint", true)
        requireView().findViewById<Switch>(ViewIds.switchErrorHint).setOnCheckedChangeListener { _, isChecked ->
                requireContext().putPrefs("show_error_hint" to isChecked)
            }
    }

    @SuppressLint("SetTextI18n")
    private fun updateRecyclerBadge() {
        val context = context?.applicationContext ?: return
        // The count adds up the files in the photo and video recycler directories. For example, 3
        // photos and 2 videos display as "(5)".
        val count = FileUtils.getRecyclerPhotoDir(context).listFiles().size +
                FileUtils.getRecyclerVideoDir(context).listFiles().size
        requireView().findViewById<TextView>(ViewIds.recyclerCountText).text = "($count)"
        // The dot shows when the count differs from the stored size and is not zero. For example,
        // a stored 5 with 7 now is visible, while 0 now is always hidden.
        val lastCount = context.getPref("last_recycler_bin_size", 0)
        requireView().findViewById<RedDotView>(ViewIds.recyclerDot).visibility =
            if (count != lastCount && count != 0) View.VISIBLE else View.INVISIBLE
    }

    private fun updateRecoveryBadge() {
        // A null or empty recovery email shows the dot. Otherwise GONE removes the dot from the
        // layout rather than just hiding it.
        if (TextUtils.isEmpty(RecoveryEmailStore.loadRecoveryEmail())) {
            requireView().findViewById<RedDotView>(ViewIds.recoveryMailDot).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RedDotView>(ViewIds.recoveryMailDot).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    private fun retrievePurchase() {
        // This query is started on the calling thread before the progress dialog appears. The full
        // query then follows on the io thread.
        billing.queryInAppPurchases()
        val loadingDialog =
            DialogHelper.showProgressDialog(fragmentManager!!, getString(R.string.retrieving_purchase))
        // The Single emits once. The subscriber receives either isVip or throwable, with the other
        // null, and the subscription is added to disposables.
        Single.create<Boolean> { queryPurchase(it) }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isVip: Boolean?, throwable: Throwable? ->
                onPurchaseQueried(
                    loadingDialog,
                    isVip,
                    throwable
                )
            }
            .addTo(disposables)
    }

    private fun queryPurchase(emitter: SingleEmitter<Boolean>) {
        billing.queryAllPurchases()
        try {
            // A fixed four-second wait gives billing time to update before billing.isVip is read.
            // An interruption is swallowed and the value is read anyway.
            Thread.sleep(4000)
        } catch (ignored: Exception) {
        }
        emitter.onSuccess(billing.isVip)
    }

    private fun onPurchaseQueried(
        loadingDialog: ProgressDialogFragment,
        isVip: Boolean?,
        throwable: Throwable?
    ) {
        loadingDialog.dismiss()
        Logger.log("$throwable $isVip")
        if (throwable != null) {
            context?.let { KeyboardUtils.showToast(it, throwable.toString()) }
            return
        }
        // A purchase counts as found if either the queried billing flag or AdUtils.isVip is true.
        // Only when both are false does the user see no_purchase_find.
        val hasVip = AdUtils.isVip(context)
        if (!isVip!! && !hasVip) {
            context?.let { KeyboardUtils.showToast(it, R.string.no_purchase_find) }
        } else {
            context?.let { KeyboardUtils.showToast(it, R.string.purchase_find) }
        }
    }

    private fun setupFingerprint() {
        // Below API 23 the fingerprint row is passed to KeyboardUtils.hide and no switch listener
        // is attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // consider API
            KeyboardUtils.hide(requireView().findViewById<View>(ViewIds.rootFingerprint))
        } else {
            // The saved state is set before the listener is attached, so restoring it does not
            // call onFingerprintToggled.
            requireView().findViewById<Switch>(ViewIds.switchFingerUnlock).isChecked =
                context!!.getPref("is_fingerprint_enable", false)
            requireView().findViewById<Switch>(ViewIds.switchFingerUnlock).setOnCheckedChangeListener { _, isChecked ->
                    onFingerprintToggled(isChecked)
                }
            // The premium layout is shown only when the fingerprint voucher is still locked and
            // the stored voucher ad count is above zero.
            if (!AdUtils.isFingerVoucherUnlocked(context!!) && context!!.getPref<Int>(
                    VoucherKeys.fingerprintVoucherAdCount,
                    0
                ) > 0
            ) {
                KeyboardUtils.show(requireView().findViewById<View>(ViewIds.layoutFingerPremium))
                requireView().findViewById<RelativeLayout>(ViewIds.layoutFingerPremium).setOnClickListener {
                        }
            }
        }
    }

    private fun onFingerprintToggled(checked: Boolean) {
        // Turning the switch on is saved only when the voucher is unlocked, while turning it off
        // is always saved.
        if (checked) {
            // user want to unlock fingerprint
            if (AdUtils.isFingerVoucherUnlocked(context!!)) {
                context!!.putPrefs("is_fingerprint_enable" to checked)
            } else {
                // not unlocked yet: revert the switch and offer premium
                requireView().findViewById<Switch>(ViewIds.switchFingerUnlock).isChecked = false
                // Reverting the switch above fires this listener again with false, so the else
                // branch stores false before the flag is set.
                premiumDialogShown = true
                try {
                    // FragmentManager can throw if show is called after the state was saved, and
                    // that exception is swallowed here.
                    PremiumDialogFragment().show(requireFragmentManager(), "PremiumDialogFragment")
                } catch (ignored: Exception) {
                }
            }
        } else {
            context!!.putPrefs("is_fingerprint_enable" to checked)
        }
    }

    private fun confirmResetPassword() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage("Confirm to reset password")
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.confirm, { dialog, which ->
            DeviceInfo.clearPassword();
            // CLEAR_TASK together with NEW_TASK starts CalculatorActivity with an empty back stack
            // once the password is cleared, and finish closes the current host.
            val intent = Intent(builder.context, CalculatorActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            activity?.finish()
        })
        builder.show()
    }

    /**
     * The receiver only acts on the order-state action, and only after the premium dialog was
     * offered here. Checking the switch runs onFingerprintToggled(true), which saves the
     * preference only if the voucher is now unlocked.
     */
    private val orderReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_order_state_changed" -> {
                    if (premiumDialogShown) {
                        requireView().findViewById<Switch>(ViewIds.switchFingerUnlock).isChecked = true
                    }
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops broadcasts reaching the fragment once its view is gone, where
        // requireView in onReceive would throw.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(orderReceiver)
    }
}
