/*
 * Shows a modal dialog built from file_encrypt_dialog that the user cannot cancel.
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.app.Dialog
import android.os.Bundle
import app.base.DisposableFragment
import brariria.calculator.photo.vault.R

class FileEncryptDialogFragment : DisposableFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.file_encrypt_dialog)
        dialog.setCanceledOnTouchOutside(false)
        // With both flags off, neither a back press nor a touch outside closes it, so only code
        // can dismiss it.
        dialog.setCancelable(false)
        return dialog
    }
}
