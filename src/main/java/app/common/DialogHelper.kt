/*
 * Builds two kinds of dialog: a themed alert from the dialog_alert layout, and a progress dialog
 * shown as a fragment. The alert always has an OK button and has a cancel button only when cancel
 * text is given. The top-level functions hold the logic, and the DialogHelper object forwards to
 * them for callers that want a static-style form.
 */
package app.common

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import brariria.calculator.photo.vault.R

fun showAlertDialog(
    context: Context,
    titleText: String,
    message: String,
    okText: String,
    cancelText: String?,
    action: View.OnClickListener
) {
    val alertDialog = Dialog(context, R.style.ThemeDialog)
    alertDialog.setContentView(R.layout.dialog_alert)

    alertDialog.findViewById<TextView>(R.id.dialog_text_title).text = titleText
    alertDialog.findViewById<TextView>(R.id.dialog_text_content).text = message
    val okTextView = alertDialog.findViewById<TextView>(R.id.dialog_btn_ok).apply {
        text = okText
    }
    // The dialog is dismissed before the caller's action runs, and the clicked view is passed on
    // to that action.
    okTextView.setOnClickListener { view: View? ->
        alertDialog.dismiss()
        action.onClick(view)
    }

    // The cancel button is only shown when a cancel text is given.
    if (cancelText != null) {
        val cancelTextView = alertDialog.findViewById<TextView>(R.id.dialog_btn_cancel).apply {
            text = cancelText
        }

        cancelTextView.show()

        cancelTextView.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    alertDialog.show()
}

fun showProgressDialog(fragmentManager: FragmentManager, titleText: String): ProgressDialogFragment {
    val progressDialog = ProgressDialogFragment.Factory.newInstance(titleText)
    // The fixed tag names the fragment inside the fragment manager, and the shown fragment is
    // returned so the caller keeps a handle to it.
    progressDialog.show(fragmentManager, "ProgressDialogFragment")
    return progressDialog
}

object DialogHelper {
    /**
     * The call uses the full package name because an unqualified showAlertDialog inside this
     * object would resolve to this member and call itself forever.
     */
    fun showAlertDialog(context: Context, titleText: String, message: String, okText: String, cancelText: String?,
                        action: View.OnClickListener) =
        app.common.showAlertDialog(context, titleText, message, okText, cancelText, action)

    fun showProgressDialog(fragmentManager: FragmentManager, titleText: String) =
        app.common.showProgressDialog(fragmentManager, titleText)
}
