/*
 * Builds the premium-offer dialog from a layout and sends its buy button to the host activity's
 * billing purchase flow. A tap logs an analytics event only while the fragment is attached to an
 * activity. It starts the purchase only when that activity is a VaultMainActivity, and it
 * dismisses the dialog in every case.
 */
package vault.premium

import android.app.Dialog
import android.os.Bundle
import android.view.View
import app.base.DisposableFragment
import app.common.AdManager
import app.common.AnalyticsEvents
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.main.VaultMainActivity

class PremiumDialogFragment : DisposableFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity!!
        val dialog = Dialog(context, R.style.ThemeDialog)
        dialog.setContentView(R.layout.layout_remove_ad)
        dialog.setCanceledOnTouchOutside(true)
        dialog.findViewById<View>(R.id.btnBuy).setOnClickListener {
            val activity = activity
            if (activity != null) {
                AdManager.logEvent(dialog.context, AnalyticsEvents.vipDialogClickedEvent)
                if (activity is VaultMainActivity) {
                    activity.billing.purchaseVip()
                }
            }
            dismiss()
        }
        return dialog
    }
}
