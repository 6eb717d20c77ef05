/*
 * Shows the local photos passed in the "data" argument in a three-column grid, lets the user
 * select them, and imports the selection by encrypting each file and inserting a Photo row tagged
 * with the "folder_id" argument. Import runs on an io thread inside a Flowable that emits each
 * processed photo to the main thread, where its grid cell is locked, while an encrypting dialog
 * stays up. When the import completes, the user is asked whether to delete the originals, and the
 * host activity is finished from there. The host must be a PhotoPickerActivity, because the
 * fragment casts to it to drive the check-all button.
 */
package brariria.calculator.photo.vault.modules.photo.picker

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.clans.fab.FloatingActionButton
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.appContext
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.modules.photo.gallery.FileEncryptDialogFragment
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import app.ads.InterstitialAdManager
import app.base.UuidFragment
import app.common.AnalyticsEvents
import app.common.deleteMediaFile
import app.common.FileUtils.encryptPhoto
import app.common.logEvent
import app.common.showToast
import app.common.putPrefs

class PhotoPickerFragment : UuidFragment() {

    private val adapter = PhotoImportAdapter()
    /**
     * Looked up on every access through requireView, so it throws if used before the view exists
     * or after it is destroyed.
     */
    private val fabImport: FloatingActionButton get() = requireView().findViewById(R.id.fabImport)
    private val recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hidden without animation at start, so the button only appears once something is
        // selected.
        fabImport.hide(false)

        val recyclerView = recyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
        recyclerView.setHasFixedSize(true)
        // Selection state lives in the adapter; this listener only re-syncs the button and the
        // check-all icon after a tap.
        adapter.onItemClickListener = { _, _ -> onPhotoItemClick() }

        // Must run after the adapter is attached; it throws if the fragment has no arguments, and
        // a missing "data" list leaves the grid empty.
        restoreSelection()

        fabImport.setOnClickListener { onFabClick(it) }
    }

    /**
     * Finishes for any request code or result, so closing the system delete prompt ends the picker
     * whether or not deletion was approved.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        requireActivity().finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo_picker, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as PhotoPickerActivity).showCheckAllButton()
    }

    override fun onPause() {
        super.onPause()
        (activity as PhotoPickerActivity).hideCheckAllButton()
    }

    fun toggleSelectAll() {
        adapter.toggleSelectAll()
        updateSelectionUi()
    }

    private fun onFabClick(view: View) {
        startImport()
    }

    private fun restoreSelection() {
        val extra = arguments!!.getParcelableArrayList<LocalPhotoData>("data")
                ?: return
        adapter.setData(extra)
    }

    /**
     * Collects a media Uri for each selected photo and asks the system to confirm deleting them in
     * one prompt; its answer returns through onActivityResult.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun requestDeleteOriginals() {
        val uris: MutableList<Uri> = ArrayList()
        for (data in adapter.selectedPhotos) {
            val uri = data.toMediaUri()
            uris.add(uri)
        }
        val intent = MediaStore.createDeleteRequest(appContext.contentResolver, uris)
        startIntentSenderForResult(intent.intentSender, 10010, null, 0, 0, 0, null)
    }

    /**
     * The isHidden checks keep a visible button from replaying its show animation on every tap,
     * and the same applies to hiding.
     */
    private fun updateSelectionUi() {
        if (adapter.selectedPositions.isNotEmpty()) {
            if (fabImport.isHidden) {
                fabImport.show(true)
            }
        } else {
            if (!fabImport.isHidden) {
                fabImport.hide(true)
            }
        }
        (activity as PhotoPickerActivity).updateCheckAllIcon(adapter.isAllSelected)
    }

    private fun onPhotoItemClick() {
        updateSelectionUi()
    }

    private fun startImport() {
        fabImport.setShowProgressBackground(true)
        fabImport.setIndeterminate(true)

        var totalImportCount = 0
        val dialog = FileEncryptDialogFragment()
        dialog.show(requireFragmentManager(), "EncryptingDialogFragment")
        Flowable.create<LocalPhotoData>({ e ->
            val startTime = SystemClock.elapsedRealtime()

            // Each photo is emitted right after its import attempt, so grid cells lock one by one
            // while the loop is still running.
            for (it in adapter.selectedPhotos) {
                importPhoto(it) {}
                e.onNext(it)
                totalImportCount++
            }

            // Example: if encryption took 500 ms, the thread sleeps 1500 ms more. An interrupted
            // sleep is ignored.
            val executionTime = SystemClock.elapsedRealtime() - startTime
            if (executionTime < 2000L) { // Keep the encrypting dialog on screen for at least 2 seconds
                try {
                    Thread.sleep(2000L - executionTime)
                } catch (ex: Exception) {
                }
            }

            // The analytics event and the "photo_imported" flag are written after onComplete,
            // still on the io thread.
            e.onComplete()
            logEvent(appContext, AnalyticsEvents.importFromCameraEvent)
            appContext.putPrefs("photo_imported" to true)

        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ photo ->
                    //Called after an item has been emit
                    lockImportedPhoto(photo)
                }, {
                    //Called after an exception has been thrown
                    dialog.dismiss()
                    // The error path dismisses the dialog and resets the button from its progress
                    // state.
                    onImportError(it)
                }, {
                    //Called when sequence completes
                    onImportFinished(dialog)
                }).addTo(disposables)
    }

    /**
     * Imports one photo and stores its record in the database.
     */
    private fun importPhoto(photo: LocalPhotoData, onComplete: () -> Unit) {
        // Returns without a database row when the photo has no path, when the fragment is
        // detached, or when encryptPhoto returns null.
        val path = photo.path ?: return
        val ctx = context ?: return

        val targetPath = encryptPhoto(ctx, path)
        if (targetPath != null) {
            // The album id comes from the fragment arguments and may be null.
            val albumId = arguments!!.getString("folder_id")
            val albumInfo = Photo(
                    photo.name,
                    photo.bucketName,
                    path,
                    targetPath,
                    null,
                    albumId)
            DatabaseHolder.photoDao.insert(albumInfo)
        }
    }

    private fun onImportError(it: Throwable) {
        fabImport.setIndeterminate(false)
        fabImport.setShowProgressBackground(false)
        context?.showToast(R.string.encrypt_failed)
    }

    private fun onImportFinished(progressDialog: FileEncryptDialogFragment) {
        activity?.let { InterstitialAdManager.showAd(it) }

        // A failure while building or showing the dialog is swallowed, so the progress dialog
        // below is still dismissed.
        try {
            showDeleteOriginalDialog()
        }catch (ex: Exception){

        }

        progressDialog.dismiss()

        activity?.let { InterstitialAdManager.showAd(it) }
    }

    /**
     * Locks the grid position of a photo that has been imported.
     */
    private fun lockImportedPhoto(photo: LocalPhotoData) {
        // Matching goes through equality; a photo missing from the list gives -1, which is passed
        // on unchanged.
        val index = adapter.photoDataList.indexOf(photo)
        adapter.lockPosition(index)
    }

    private fun showDeleteOriginalDialog() {
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_the_original_file)
                .setMessage(R.string.delete_the_original_file_desc)
                .setNegativeButton(R.string.keep) { di, i -> onKeepOriginalClick(di, i) }
                .setPositiveButton(R.string.delete) { di, i -> onDeleteOriginalClick(di, i) }
                .create()
        // The dialog cannot be dismissed, so the user must choose Keep or Delete.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun onDeleteOriginalClick(di: DialogInterface, i: Int) {
        deleteSelectedFiles()
    }

    private fun deleteSelectedFiles() {
        // From Android 11 onward, deletion goes through a system confirmation. Older versions
        // delete each file by path, which throws if a path is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestDeleteOriginals()
        } else {
            adapter.selectedPhotos.forEach {
                deleteMediaFile(appContext, it.path!!) {}
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
        }
    }

    /**
     * Keeping the originals still reports RESULT_OK, because the import itself has already
     * finished.
     */
    private fun onKeepOriginalClick(di: DialogInterface, i: Int) {
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

}
