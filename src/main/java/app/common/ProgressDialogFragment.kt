/*
 * Shows a progress dialog without a frame, whose title comes from the arguments that the Factory
 * sets. onCreateDialog builds a plain Dialog with no title bar, a transparent window and the
 * progress_dialog_circle layout, and stops taps outside from closing it. A cancel leads to
 * onCancelRequested(true).
 */
package app.common

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import app.base.DisposableFragment
import brariria.calculator.photo.vault.R

class ProgressDialogFragment : DisposableFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(R.layout.progress_dialog_circle)
            // requireArguments throws if the fragment was created without Factory.newInstance, so
            // new instances should come from that function.
            findViewById<TextView>(R.id.title).text = requireArguments().getString("title")
            setCanceledOnTouchOutside(false)

            setOnCancelListener {
                log("the dialog cancelled")
                onCancelRequested(true)
            }
        }
    }

    // The fragment replaces the dialog's own cancel listener, so a cancel arrives here.
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelRequested(true)
    }

    fun onCancelRequested(cancelRequested: Boolean) {

    }

    companion object Factory {
        /**
         * The title is stored in the arguments Bundle, which is kept when the system recreates the
         * fragment, unlike a constructor parameter.
         */
        fun newInstance(titleText: String) = ProgressDialogFragment().apply {
            val bundle = Bundle()
            bundle.putString("title", titleText)
            arguments = bundle
        }
    }
}
