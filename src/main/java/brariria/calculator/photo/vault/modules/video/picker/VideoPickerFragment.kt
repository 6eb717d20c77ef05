/*
 * Lets the user pick videos from a list passed in the fragment arguments, shows them in a
 * two-column grid, and imports the chosen ones into the vault. Import runs on an RxJava io thread.
 * Each selected video is encrypted, given an encrypted PNG thumbnail and stored as a Video row
 * under the folder id, while a dialog and the button spinner show progress. On completion a toast
 * gives the counts, then a dialog asks whether to delete the originals, and every answer ends the
 * host VideoPickerActivity with RESULT_OK.
 */
package brariria.calculator.photo.vault.modules.video.picker

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.base.UuidFragment
import app.common.Logger
import app.common.createVideoThumbnailFile
import app.common.encryptPhoto
import app.common.deleteMediaFile
import app.common.encryptVideo
import app.common.getAppCacheDir
import app.common.randomFileName
import app.common.showToast

import com.github.clans.fab.FloatingActionButton

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.modules.photo.gallery.FileEncryptDialogFragment
import brariria.calculator.photo.vault.modules.video.gallery.LocalVideoData
import brariria.calculator.photo.vault.modules.video.gallery.toContentUri

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.File

class VideoPickerFragment : UuidFragment() {

    /**
     * Holds the import subscription so that onDestroyView can dispose it, which stops the
     * callbacks from touching a view that is gone.
     */
    private val importDisposables = CompositeDisposable()

    /**
     * Below Android R the originals are deleted directly by path and the activity closes at once.
     * On R and above the removal goes through the system delete request, and the activity is
     * closed from onActivityResult.
     */
    private fun deleteSourceFiles() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            adapter.selectedVideos.forEach {
                deleteMediaFile(AppContextHolder.appContext, it.path!!) {
                }
            }
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        } else {
            requestDeletePermission()
        }
    }

    /**
     * Returns false without touching disk when the fragment is detached. Otherwise the video is
     * encrypted first, then a MINI_KIND thumbnail is taken from the plain source. If no thumbnail
     * can be made, the encrypted copy is deleted and false is returned, so a failed item leaves no
     * database row.
     */
    private fun importVideo(videoData: LocalVideoData): Boolean {
        val context = context ?: return false
        val destVideoPath = encryptVideo(context, videoData.path!!)
        val bitmap = ThumbnailUtils.createVideoThumbnail(videoData.path, MediaStore.Video.Thumbnails.MINI_KIND)
            ?: run { destVideoPath?.let { File(it).delete() }; return false }
        // The thumbnail is written unencrypted to the cache dir only as input for encryptPhoto,
        // and it is removed right after.
        val thumbnailSrcFile = File(
            getAppCacheDir(context),
            randomFileName()
        )
        thumbnailSrcFile.outputStream().use {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val destEncryptedThumbnailFile = createVideoThumbnailFile(context)
        encryptPhoto(context, thumbnailSrcFile.absolutePath, destEncryptedThumbnailFile.absolutePath)
        thumbnailSrcFile.delete()

        val video = Video(
            videoData.name,
            videoData.bucketName,
            videoData.path,
            destVideoPath,
            destEncryptedThumbnailFile.absolutePath,
            folderId
        )
        // The insert runs on the io thread of the import stream, not on the main thread.
        DatabaseHolder.videoDao.insert(video)
        Logger.log("import video " + video.srcVideoPath + " " + video.destVideoPath)
        return true
    }

    /**
     * Progress UI is switched on before the stream starts. Only the error path turns the progress
     * background off again, because the success path goes on to the delete dialog and closing the
     * activity.
     */
    private fun importSelectedVideos() {
        Logger.log("start import video")
        requireView().findViewById<FloatingActionButton>(R.id.fabImport).setShowProgressBackground(true)
        requireView().findViewById<FloatingActionButton>(R.id.fabImport).setIndeterminate(true)
        // The counters are updated inside the emitter and read in the completion callback, after
        // every item has been processed.
        var successCount = 0
        var failCount = 0
        val dialogFragment = FileEncryptDialogFragment()
        dialogFragment.show(parentFragmentManager, "EncryptingDialogFragment")
        // Each item is emitted after its import attempt, whether it worked or not. An exception
        // thrown by importVideo goes to the error callback and stops the remaining items.
        Flowable.create<LocalVideoData>({ emitter ->
            for (data in adapter.selectedVideos) {
                val imported = importVideo(data)
                emitter.onNext(data)
                if (imported) {
                    successCount++
                }
                else {
                    failCount++
                }
            }
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Logger.log(it.bucketName)
                },
                {
                    dialogFragment.dismiss()
                    context?.showToast(R.string.encrypt_failed)
                    view?.findViewById<FloatingActionButton>(R.id.fabImport)?.setShowProgressBackground(false)
                    Logger.logThrowable(it)
                },
                {
                    // For example, 3 selected videos with 1 failure give "import success 2 fail
                    // 1". With no failures, only the success count is shown.
                    if (failCount == 0) {
                        context?.showToast("import success $successCount")
                    }
                    else {
                        context?.showToast("import success $successCount fail $failCount")
                    }
                    // The delete dialog is offered even when some imports failed, and it acts on
                    // every selected video.
                    showDeleteDialog()
                    dialogFragment.dismiss()
                }
            ).addTo(importDisposables)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(requireContext(), 2)
        // Each item view carries its LocalVideoData in its tag. A click toggles that item and
        // refreshes the activity's select-all icon.
        adapter.clickListener = View.OnClickListener { v ->
            val data = v.tag as LocalVideoData
            adapter.toggleSelection(data)
            notifyPickerSelection()
        }
        // videos comes from the "data" argument read in onCreate, so the caller has to pass it or
        // this throws.
        adapter.setVideos(videos!!)
        requireView().findViewById<FloatingActionButton>(R.id.fabImport).apply {
            setOnClickListener {
                importSelectedVideos()
            }
        }
    }

    /**
     * The adapter owns the selection state that import, deletion and select-all all read.
     */
    private val adapter = VideoImportAdapter()
    private var videos: ArrayList<LocalVideoData>? = null
    /**
     * Read from the "folder_id" argument and stored on each imported Video row.
     */
    private var folderId: String? = null

    /**
     * Runs only on Android R and above, where createDeleteRequest exists. It builds content URIs
     * for the selected items and asks MediaStore for a delete the user must confirm, and the
     * answer arrives in onActivityResult with request code 234.
     */
    private fun requestDeletePermission() {
        val uriList = ArrayList<Uri>()
        adapter.selectedVideos.forEach {
            uriList.add(it.toContentUri())
        }

        val pi = MediaStore.createDeleteRequest(AppContextHolder.appContext.contentResolver, uriList)
        startIntentSenderForResult(pi.intentSender, 234, null, 0, 0, 0, null)
    }

    private fun showDeleteDialog() {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.delete_the_original_file)
            .setMessage(R.string.delete_the_original_file_desc)
            .setNegativeButton(R.string.keep) { _, _ ->
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }.setPositiveButton(R.string.delete) { _, _ ->
                deleteSourceFiles()
            }
            .create()
        // Neither back nor an outside tap can dismiss the dialog, so the user has to pick keep or
        // delete.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * The cast requires the host to be a VideoPickerActivity, and any other host throws
     * ClassCastException.
     */
    private fun notifyPickerSelection() {
        (activity as VideoPickerActivity).updateCheckAllIcon(adapter.isAllSelected)
    }

    /**
     * Shown on resume and hidden on pause, so the select-all icon is visible only while this
     * fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        (activity as VideoPickerActivity).showCheckAll()
    }

    override fun onPause() {
        super.onPause()
        (activity as VideoPickerActivity).hideCheckAll()
    }

    /**
     * Called by the activity's select-all action. It flips every item in the adapter and syncs the
     * icon.
     */
    fun toggleSelectAll() {
        adapter.toggleSelectAll()
        notifyPickerSelection()
    }

    /**
     * Views are set up here, after the view exists and after onCreate has read the arguments that
     * setupViews needs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //here from delete request; the import itself has succeeded whatever the answer
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        folderId = arguments?.getString("folder_id")
        videos = arguments?.getParcelableArrayList<LocalVideoData>("data")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_picker, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        importDisposables.dispose()
    }
}
