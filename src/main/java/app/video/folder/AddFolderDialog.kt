/*
 * Shows a themed dialog that asks for a folder name and, when OK is tapped with non-empty text,
 * stores a new VideoFolder through DatabaseHolder on an IO thread and closes the dialog. Cancel
 * only closes it. The keyboard is opened shortly after the dialog is built. Each insert
 * subscription is added to the disposables inherited from DisposableFragment.
 */
package app.video.folder

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.base.DisposableFragment
import app.common.KeyboardUtils
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.VideoFolder
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AddFolderDialog : DisposableFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val dialog = Dialog(context, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_add_folder)
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        val editFolderName = dialog.findViewById<EditText>(R.id.edit_folder_name)
        dialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            // The text is not trimmed, so a name made only of spaces is accepted, while an empty
            // field leaves the dialog open.
            if (editFolderName.text.toString().isNotEmpty()) {
                createFolder(editFolderName.text.toString())
                dialog.dismiss()
            }
        }
        // The keyboard request is posted to the field with a 100 ms delay instead of being made
        // directly, so it runs after onCreateDialog has returned the dialog.
        editFolderName.postDelayed({
            showKeyboard(editFolderName)
        }, 100)
        return dialog
    }

    // Inserts the new folder off the main thread
    private fun createFolder(folderName: String) {
        // observeOn(Schedulers.io()) moves the subscriber, and so the database insert, onto an IO
        // thread after the single name is emitted.
        val disposable = Flowable.just(folderName)
            .observeOn(Schedulers.io())
            .subscribe {
                insertFolder(folderName)
            }
        disposable.addTo(disposables)
    }

    private fun insertFolder(folderName: String) {
        // The id is "video_folder_" plus the current time in milliseconds. The clock is read
        // twice, so the id and the last argument can differ by a millisecond.
        val videoFolder = VideoFolder(folderName, "video_folder_${System.currentTimeMillis()}", 0, System.currentTimeMillis())
        DatabaseHolder.videoFolderDao.insert(videoFolder)
    }

    private fun showKeyboard(editText: EditText) {
        KeyboardUtils.showKeyboard(editText)
    }
}
