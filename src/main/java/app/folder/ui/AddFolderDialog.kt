/*
 * Shows a dialog that asks for a folder name and, on confirm, inserts a new Folder row with a
 * photo count of zero. The confirm button does nothing while the field is empty, and cancel only
 * dismisses the dialog. The insert subscription is added to the fragment's disposables. The
 * keyboard is opened shortly after the dialog is built.
 */
package app.folder.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base.DisposableFragment
import app.common.KeyboardUtils
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import io.reactivex.Flowable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AddFolderDialog : DisposableFragment() {

    private fun createFolder(name: String) {
        // Flowable.just emits the name once, and observeOn moves the database insert onto the IO
        // scheduler instead of the calling thread.
        Flowable.just(name).observeOn(Schedulers.io()).subscribe {
            // The id and the create time come from two separate clock reads, so they can differ by
            // a millisecond.
            val folder = Folder(
                folderName = name,
                folderId = "folder_${System.currentTimeMillis()}",
                photoCount = 0,
                createTime = System.currentTimeMillis()
            )
            DatabaseHolder.folderDao.insert(folder)
        }.addTo(disposables)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_add_folder)
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { v: View? -> dialog.dismiss() }
        val editText: EditText = dialog.findViewById<EditText>(R.id.edit_folder_name)
        val okButton: TextView = dialog.findViewById<TextView>(R.id.btn_ok)
        // Any non-empty text is accepted, including names made only of spaces.
        okButton.setOnClickListener { v: View? ->
            if (editText.text.toString().length > 0) {
                createFolder(editText.text.toString())
                dialog.dismiss()
            }
        }
        // Waits 100 ms after the dialog is built before asking for the keyboard.
        editText.postDelayed({
            KeyboardUtils.showKeyboard(editText)
        }, 100)
        return dialog
    }
}
