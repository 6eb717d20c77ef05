/*
 * Shows upgrade progress in a dialog that the back press and outside touches cannot dismiss.
 */
package brariria.calculator.photo.vault.modules.main

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import app.base.DisposableFragment
import brariria.calculator.photo.vault.R

class UpgradeProgressDialog : DisposableFragment() {

    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.dialog_upgrade)

        progressBar = dialog.findViewById(R.id.progressBar)
        progressText = dialog.findViewById(R.id.progressText)

        // 设置对话框不能取消
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        return dialog
    }

    /**
     * Both views stay null until onCreateDialog runs, so earlier calls do nothing; a value of 42
     * sets the bar to 42 and the label to "42%".
     */
    fun updateProgress(progress: Int) {
        progressBar?.progress = progress
        progressText?.text = "$progress%"
    }
}
