/*
 * Shows the recycle bin's photos and videos in a grid and lets the user view, restore or
 * permanently delete them. loadFiles scans the photo and video bin directories on an IO thread and
 * hands the list to the adapter on the main thread. A long press or the check button turns on
 * selection mode, which reveals the operations bar. Restore and delete each ask for confirmation,
 * run off the main thread behind a progress dialog, and reload the list when they succeed. The
 * shared selectionMode flag decides whether a tap toggles selection or opens a viewer, and
 * hideOperations resets the flag and clears the adapter's selection.
 */
package brariria.calculator.photo.vault.modules.settings.recycler

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.databinding.ViewIds
import app.base.BaseActivity
import app.common.DialogHelper
import app.common.FileUtils
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import app.common.ProgressDialogFragment

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.video.player.ExoPlayerActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.math.hypot

class RecyclerActivity : BaseActivity() {

    /**
     * Created in initViews; every later use dereferences it with !!, so initViews must run before
     * any listener or loader touches it.
     */
    private var adapter: FileRecyclerAdapter? = null

    /**
     * True while the operations bar is shown. Only showOperations sets it and only hideOperations
     * clears it.
     */
    private var selectionMode = false

    /**
     * Resting y of the operations bar, used only by the pre-Lollipop slide animation. It is
     * captured the first time showOperations runs on such a device, and 0 means it has not been
     * captured yet.
     */
    private var operationsY = 0f

    /**
     * initViews must come before loadFiles because the load callback writes into the adapter.
     * updateTitle counts the files straight from disk, so the title is filled in before the
     * asynchronous load finishes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler)
        initViews()
        loadFiles()
        updateTitle()
    }

    private fun initViews() {
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { finish() }

        adapter = FileRecyclerAdapter()
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Four columns, so the bin's files are laid out as a thumbnail grid.
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(this, 4)

        // In selection mode a tap only toggles the item and refreshes the check icon, which shows
        // the marked icon once the last item is selected. Otherwise the tap opens a viewer chosen
        // by item type, and any type other than 0 or 1 does nothing.
        adapter!!.onItemClickListener = { _, item, position ->
            if (selectionMode) {
                adapter!!.toggleSelection(position)
                updateCheckIcon()
            } else {
                // 0 = 图片, 1 = 视频
                when (item.type) {
                    0 -> {
                        startPhotoViewer(item)
                    }
                    1 -> {
                        startVideoPlayer(item)
                    }
                }
            }
        }

        // The pressed item is toggled first. When this press also turns on selection mode,
        // showOperations then refreshes the check icon to match that selection.
        adapter!!.onItemLongClickListener = { _, position ->
            adapter!!.toggleSelection(position)
            if (!selectionMode) {
                showOperations()
            }
        }

        findViewById<ImageView>(ViewIds.btnFileCheck).setOnClickListener { toggleSelectAll() }
        findViewById<FrameLayout>(ViewIds.btnRestore).setOnClickListener { confirmRestore() }
        findViewById<FrameLayout>(ViewIds.btnDelete).setOnClickListener { confirmDelete() }
    }

    /**
     * 回收站图片相册不存在时创建。
     */
    private fun ensureRecyclerFolder() {
        // The folder is looked up by the key "recycler_folder", and restoreImage stores that same
        // key on every restored Photo, so the two strings must match. The displayed name comes
        // from the string resource.
        if (DatabaseHolder.folderDao.getFoldersByName("recycler_folder").isEmpty()) {
            DatabaseHolder.folderDao.insert(
                Folder(
                    getString(R.string.recycler_folder),
                    "recycler_folder",
                    0,
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * 回收站视频相册不存在时创建。
     */
    private fun ensureVideoRecyclerFolder() {
        // Same pattern for videos under the key "video_recycler_folder", which restoreVideo writes
        // on each restored Video. Both folders share one display string.
        if (DatabaseHolder.videoFolderDao.getFoldersByName("video_recycler_folder").isEmpty()) {
            DatabaseHolder.videoFolderDao.insert(
                VideoFolder(
                    getString(R.string.recycler_folder),
                    "video_recycler_folder",
                    0,
                    System.currentTimeMillis()
                )
            )
        }
    }

    /**
     * Photos are added first with type 0 and videos after them with type 1. Within each group the
     * order is whatever listFiles returns.
     */
    private fun loadFiles() {
        Single.create<List<RecyclerFileData>> { emitter ->
            val items = ArrayList<RecyclerFileData>()
            items.addAll(
                FileUtils.getRecyclerPhotoDir(this).listFiles()
                    .map { RecyclerFileData(it.absolutePath, 0, it.lastModified()) }
            )
            // 视频没有缩略图时 coverPath=null
            items.addAll(
                FileUtils.getRecyclerVideoDir(this).listFiles()
                    .map { file ->
                        val thumbFile = FileUtils.childFile(FileUtils.getRecyclerVideoThumbnailDir(applicationContext), file.name)
                        RecyclerFileData(
                            file.absolutePath,
                            1,
                            lastModified = file.lastModified(),
                            coverPath = if (thumbFile.exists()) thumbFile.absolutePath else null
                        )
                    }
            )
            // updateTitle runs again in the callback, so after a restore or delete the count
            // reflects what is now on disk.
            emitter.onSuccess(items)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { it, _ ->
                updateTitle()
                adapter?.setData(it!!)
            }
    }

    /**
     * Outside selection mode the first press only enters the mode and selects nothing. The blank
     * icon set here then overrides the icon that updateCheckIcon picked inside showOperations.
     */
    private fun toggleSelectAll() {
        if (!selectionMode) {
            showOperations()
            findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
            )
        } else {
            // Inside selection mode the button alternates between selecting every item and
            // clearing the selection, and the icon shows the new state.
            if (adapter!!.isAllSelected()) {
                findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                    R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
                )
                adapter?.clearSelection()
            } else {
                findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                    R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp
                )
                adapter?.selectAll()
            }
        }
    }

    private fun confirmRestore() {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (adapter!!.getSelectedCount() == 0) {
            KeyboardUtils.showToast(this, R.string.please_select_file)
            return
        }

        DialogHelper.showAlertDialog(
            this,
            getString(R.string.restore_file),
            getString(R.string.restore_file_desc),
            getString(R.string.restore),
            getString(R.string.cancel)
        ) {
            restoreSelected()
        }
    }

    private fun restoreSelected() {
        // The selection is copied here, before hideOperations clears it further down. The
        // background work therefore still sees every chosen item.
        val selectedItems = adapter!!.getSelectedItems()
        val progressDialog: ProgressDialogFragment = DialogHelper.showProgressDialog(
            supportFragmentManager,
            getString(R.string.restoring_file)
        )
        // Images are restored before videos. Each recycler folder is created only when at least
        // one item of its type is selected. An exception thrown inside this block ends the Single
        // with an error, so items processed before the failing one stay restored and the rest are
        // skipped.
        Single.create<Int> { emitter ->
            val imageItems = selectedItems.filter { it.type == 0 }
            if (imageItems.isNotEmpty()) {
                ensureRecyclerFolder()
            }
            imageItems.forEach { item ->
                restoreImage(item)
            }
            val videoItems = selectedItems.filter { it.type == 1 }
            if (videoItems.isNotEmpty()) {
                ensureVideoRecyclerFolder()
            }
            videoItems.forEach { item ->
                restoreVideo(item)
            }
            // The emitted count is the size of the selection, not a tally of the files actually
            // moved.
            emitter.onSuccess(selectedItems.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count: Int?, error: Throwable? ->
                progressDialog.dismiss()
                if (error != null) {
                    KeyboardUtils.showToast(this@RecyclerActivity, R.string.restore_failed)
                    return@subscribe
                }
                KeyboardUtils.showToast(this@RecyclerActivity, "restore $count files")
                // The list is reloaded only on the success path.
                loadFiles()
            }
        // This runs right after subscribing, without waiting for the background work to finish.
        hideOperations()
    }

    /**
     * The bin file is copied into the photo encrypt directory under a fresh random name, recorded
     * as a Photo in the recycler folder, and deleted only last. A failure in the copy or the
     * insert therefore leaves the bin file in place. Kotlin's copyTo throws if the target already
     * exists.
     */
    private fun restoreImage(item: RecyclerFileData) {
        val oldFile = File(item.filePath)
        val newFile = FileUtils.childFile(
            FileUtils.getPhotoEncryptDir(this),
            FileUtils.randomFileName()
        )
        oldFile.copyTo(newFile)
        DatabaseHolder.photoDao.insert(
            Photo(
                null,
                null,
                null,
                newFile.absolutePath,
                null,
                "recycler_folder"
            )
        )
        oldFile.delete()
    }

    private fun restoreVideo(item: RecyclerFileData) {
        val oldVideoFile = File(item.filePath)
        // The cover moves together with the video and becomes its recorded thumbnail. A video
        // binned without a cover is restored without one.
        val oldCoverFile = item.coverPath?.let { File(it) }
        val newVideoFile = FileUtils.childFile(
            FileUtils.getVideoEncryptDir(this),
            FileUtils.randomFileName()
        )
        // This path is generated even when the video has no cover, but nothing is written to it in
        // that case.
        val newCoverFile = FileUtils.childFile(
            FileUtils.getVideoThumbnailDir(this),
            FileUtils.randomFileName()
        )
        // The copies and the database insert come before either delete, so an exception before the
        // deletes leaves the bin copies intact.
        oldVideoFile.copyTo(newVideoFile)
        oldCoverFile?.copyTo(newCoverFile)
        DatabaseHolder.videoDao.insert(
            Video(
                "video",
                null,
                null,
                newVideoFile.absolutePath,
                oldCoverFile?.let { newCoverFile.absolutePath },
                "video_recycler_folder"
            )
        )
        oldVideoFile.delete()
        oldCoverFile?.delete()
    }

    private fun confirmDelete() {
        // The same empty-selection guard as confirmRestore.
        if (adapter!!.getSelectedCount() == 0) {
            KeyboardUtils.showToast(this, R.string.please_select_file)
            return
        }

        DialogHelper.showAlertDialog(
            this,
            getString(R.string.delete_file),
            getString(R.string.delete_file_desc),
            getString(R.string.delete),
            getString(R.string.cancel)
        ) {
            deleteSelected()
        }
    }

    /**
     * Deletion is permanent: the file and its cover, if any, are removed from disk, and no
     * database table is touched. File.delete reports failure by returning false rather than
     * throwing, so the count is the selection size whatever the delete results were.
     */
    private fun deleteSelected() {
        val selectedItems = adapter!!.getSelectedItems()
        val progressDialog: ProgressDialogFragment = DialogHelper.showProgressDialog(
            supportFragmentManager,
            getString(R.string.deleting)
        )
        Single.create<Int> { emitter ->
            selectedItems.forEach { item ->
                File(item.filePath).delete()
                item.coverPath?.let {
                    File(it).delete()
                }
            }
            emitter.onSuccess(selectedItems.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count: Int?, error: Throwable? ->
                progressDialog.dismiss()
                if (error != null) {
                    Logger.logThrowable(error)
                    KeyboardUtils.showToast(this@RecyclerActivity, R.string.delete_failed)
                    return@subscribe
                }
                KeyboardUtils.showToast(this@RecyclerActivity, "$count files be deleted")
                loadFiles()
            }
        hideOperations()
    }

    private fun startPhotoViewer(item: RecyclerFileData) {
        val imagePath = item.filePath
        // The path travels under the "path" extra. The viewer passes its extras on as
        // RecyclerPhotoFragment's arguments, and the fragment reads the same key.
        val intent = Intent(this, RecyclerPhotoViewerActivity::class.java)
        intent.putExtra("path", imagePath)
        startActivity(intent)
    }

    private fun startVideoPlayer(item: RecyclerFileData) {
        val videoPath = item.filePath
        // Videos open in the shared player, which gets the bin file's path under the "path" extra.
        val intent = Intent(this, ExoPlayerActivity::class.java)
        intent.putExtra("path", videoPath)
        startActivity(intent)
    }

    /**
     * Sets selectionMode before the animation and the icon refresh, so updateCheckIcon picks a
     * selection-mode icon.
     */
    private fun showOperations() {
        selectionMode = true
        val animator: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = findViewById<LinearLayout>(ViewIds.operations).width / 2
            val cy = findViewById<LinearLayout>(ViewIds.operations).height / 2
            // The reveal grows from the bar's centre to its half-diagonal. For a 400×100 bar,
            // cx=200 and cy=50, so the final radius is hypot(200, 50) ≈ 206.2.
            val finalRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            animator = ViewAnimationUtils.createCircularReveal(
                findViewById<LinearLayout>(ViewIds.operations), cx, cy, 0f, finalRadius
            )
        } else {
            if (operationsY == 0F) operationsY = findViewById<LinearLayout>(ViewIds.operations).y
            // On older devices the bar slides from one bar-height below its resting y up to that
            // resting y.
            animator = ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(ViewIds.operations), "y",
                operationsY + findViewById<LinearLayout>(ViewIds.operations).height,
                operationsY
            )
        }

        animator.duration = 250
        animator.interpolator = AccelerateDecelerateInterpolator()
        // The bar is passed to KeyboardUtils.show before the animation starts, so the reveal is
        // drawn on screen.
        KeyboardUtils.show(findViewById<LinearLayout>(ViewIds.operations))
        animator.start()
        updateCheckIcon()
    }

    private fun hideOperations() {
        // Clearing the flag first makes updateCheckIcon below restore the default icon.
        selectionMode = false
        val animator: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = findViewById<LinearLayout>(ViewIds.operations).width / 2
            val cy = findViewById<LinearLayout>(ViewIds.operations).height / 2
            // This mirrors showOperations: the circle shrinks from the half-diagonal down to 0, or
            // on older devices the bar slides down by its own height.
            val initialRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()
            animator = ViewAnimationUtils.createCircularReveal(
                findViewById<LinearLayout>(ViewIds.operations), cx, cy, initialRadius, 0f
            )
        } else {
            animator = ObjectAnimator.ofFloat(
                findViewById<LinearLayout>(ViewIds.operations), "y",
                operationsY,
                operationsY + findViewById<LinearLayout>(ViewIds.operations).height
            )
        }

        animator.duration = 250
        animator.interpolator = DecelerateInterpolator()
        // The bar is handed to KeyboardUtils.hide only when the animation ends, so it stays on
        // screen while it shrinks or slides away.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                KeyboardUtils.hide(findViewById<LinearLayout>(ViewIds.operations))
            }
        })
        animator.start()
        updateCheckIcon()
        // The adapter's selection is cleared last, after the icon update.
        adapter!!.clearSelection()
    }

    override fun onBackPressed() {
        // In selection mode, Back only leaves selection mode and does not close the screen.
        if (selectionMode) {
            hideOperations()
        } else {
            super.onBackPressed()
        }
    }

    private fun updateTitle() {
        // The count is read directly from both bin directories on disk. For example, 5 photos and
        // 2 videos store 7 under "last_recycler_bin_size" and show the title followed by " (7)".
        val count = FileUtils.getRecyclerPhotoDir(applicationContext).listFiles().size + FileUtils
            .getRecyclerVideoDir(applicationContext).listFiles().size
        PrefsStore.put(applicationContext, "last_recycler_bin_size" to count)
        findViewById<TextView>(ViewIds.titleText).text = getString(R.string.recycler_title) + " ($count)"
    }

    /**
     * There are three states: the default icon outside selection mode, the marked icon when every
     * item is selected, and the blank icon otherwise.
     */
    private fun updateCheckIcon() {
        if (!selectionMode) {
            findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                R.mipmap.ic_file_multiple_white_24dp
            )
        } else {
            if (adapter!!.isAllSelected()) {
                findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                    R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp
                )
            } else {
                findViewById<ImageView>(ViewIds.btnFileCheck).setImageResource(
                    R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
                )
            }
        }
    }

}
