/*
 * Shows the videos of one vault folder in a two-column grid and lets the user select several of
 * them to move, export or delete. onCreate reads the folder id, wires the grid and buttons, and
 * observes that folder's videos from the database, so the grid refreshes whenever the LiveData
 * emits. A long press or the check button enters selection mode through showOperators, which
 * animates the operator bar in, and hideOperators reverses it. operatorsVisible is the shared flag
 * that decides whether an item click toggles a selection or opens the player. Move, export and
 * delete run their work on an IO thread with RxJava, then report on the main thread with a toast
 * and, on success, an interstitial ad.
 */
package brariria.calculator.photo.vault.modules.video.gallery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.clans.fab.FloatingActionButton

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Video
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.video.picker.VideoPickerActivity
import brariria.calculator.photo.vault.modules.video.player.ExoPlayerActivity

import app.databinding.ViewIds
import app.base.BaseActivity
import app.common.DialogHelper
import app.common.FileUtils
import app.common.Logger
import app.common.PrefsStore
import app.common.gone
import app.common.invisible
import app.common.show
import app.common.showToast
import app.common.showToastText
import app.ads.InterstitialAdManager
import app.media.MediaSaveHelper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class VideoListActivity : BaseActivity() {

    /**
     * Created on first access, which happens in setupRecycler during onCreate.
     */
    private val adapter: VideoGridAdapter by lazy { VideoGridAdapter() }

    /**
     * Set once in onCreate from the "folder_id" extra. It selects which videos are loaded, is left
     * out of the move targets and is handed to the picker.
     */
    private lateinit var folderId: String

    /**
     * True while selection mode is on. It makes showOperators and hideOperators no-ops when
     * repeated, and it changes how item clicks and the back key behave.
     */
    private var operatorsVisible: Boolean = false
    /**
     * Resting y of the operator bar, used only by the pre-Lollipop slide animation. 0f means it
     * has not been recorded yet.
     */
    private var operatorsY: Float = 0f

    /**
     * Collects the export and folder-list subscriptions so onDestroy() can end them together.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Moves every selected video to the recycler on an IO thread behind a progress dialog. The
     * dialog is dismissed on both outcomes before the toast is shown.
     */
    private fun deleteSelected() {

        // The selection is read before hideOperators() takes the adapter out of selection mode.
        val selectedVideos = adapter.selectedVideos
        // The application context is used inside the background loop in place of the activity.
        val context = applicationContext
        hideOperators()
        val dialogFragment = DialogHelper
            .showProgressDialog(supportFragmentManager, getString(R.string.deleting))
        Single.create<Int> { emitter ->
            for (video in selectedVideos) {
                FileUtils.moveVideoToRecycler(context, video)
            }
            // The count is the size of the selection and is reached only if no move threw. For
            // example, 3 selected gives "3 files be deleted".
            emitter.onSuccess(selectedVideos.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count, e ->
                dialogFragment.dismissAllowingStateLoss()
                // Single.create routes a thrown exception to onError, so a failure partway leaves
                // the earlier videos of the loop already moved.
                if (e != null) {
                    Logger.logThrowable(e)
                    showToast(R.string.delete_failed)
                } else {
                    InterstitialAdManager.showAd(this)
                    showToastText("$count files be deleted")
                }
            }
    }

    /**
     * Rejects an empty selection with a toast; otherwise deleteSelected is passed to the
     * confirmation dialog as its callback.
     */
    private fun confirmDelete() {
        if (adapter.selectedCount == 0) {
            showToast(R.string.please_select_file)
            return
        }

        DialogHelper.showAlertDialog(
            this, getString(R.string.delete_file),
            getString(R.string.delete_file_desc),
            getString(R.string.delete), getString(R.string.cancel)
        ) { deleteSelected() }
    }

    /**
     * Builds the export dialog by hand. Its checkbox decides whether exported originals are also
     * moved to the recycler.
     */
    private fun showExportDialog() {
        if (adapter.selectedCount == 0) {
            showToast(R.string.please_select_file)
            return
        }
        val dialog = Dialog(this, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_export)
        val btnOk = dialog.findViewById<TextView>(R.id.dialog_btn_ok)
        val checkBox = dialog.findViewById<CheckBox>(R.id.checkDeleteExportFile)
        // Each change is written to prefs under "delete_export_file", while the export itself uses
        // the box's state at the moment OK is pressed.
        checkBox.setOnCheckedChangeListener { _, checked ->
            PrefsStore.put(dialog.context, "delete_export_file" to checked)
        }
        // The dismiss is wrapped so that an exception from it cannot stop the export from
        // starting.
        btnOk.setOnClickListener { v ->
            try {
                dialog.dismiss()
            } catch (ignore: Exception) {
            }
            exportVideos(checkBox.isChecked)
        }
        val btnCancel = dialog.findViewById<TextView>(R.id.dialog_btn_cancel)
        btnCancel.setOnClickListener { v ->
            try {
                dialog.dismiss()
            } catch (ignore: Exception) {
            }
        }
        dialog.show()
    }

    /**
     * Follows the same shape as deleteSelected: capture the selection, leave selection mode, run
     * on IO, then dismiss the progress dialog and toast on the main thread.
     */
    private fun exportVideos(deleteFile: Boolean) {
        val selectedVideos = adapter.selectedVideos
        hideOperators()

        val dialogFragment = DialogHelper
            .showProgressDialog(supportFragmentManager, getString(R.string.exporting))

        // exportVideoFiles swallows per-video save failures, so count is the selection size even
        // when some saves were skipped. Only exceptions from scanning or moving reach the error
        // branch.
        val disposable = Single.create<Int> { emitter ->
            exportVideoFiles(selectedVideos, deleteFile)
            emitter.onSuccess(selectedVideos.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count, e ->
                dialogFragment.dismissAllowingStateLoss()
                if (e != null) {
                    Logger.logThrowable(e)
                    showToast(R.string.export_failed)
                } else {
                    showToastText("export $count files")
                    InterstitialAdManager.showAd(this)
                }
            }

        // Kept in disposables so that onDestroy() can dispose it.
        disposable.addTo(disposables)
    }

    /**
     * Saves each video to the gallery, collecting the saved paths in exportedPaths. Below Android
     * Q it then has the media scanner index them, and it optionally moves the original to the
     * recycler.
     */
    private fun exportVideoFiles(selectedVideos: List<Video>, deleteFile: Boolean) {
        // This list grows across the loop, and each scan passes the whole list. For the third
        // saved video, three paths are scanned.
        val exportedPaths = ArrayList<String>()
        for (video in selectedVideos) {
            // A failed save of one video skips it, so it stays in the vault, and the loop goes on
            // with the next video.
            try { MediaSaveHelper.saveVideoToGallery(video, exportedPaths)
            } catch (ignore: Exception) { continue }
            // The scan callback ignores its results.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(
                    AppContextHolder.appContext,
                    exportedPaths.toTypedArray(), null
                ) { _: String?, _: Uri? -> }
            }
            // Reached only after a successful save, because the catch above continues past this
            // step.
            if (deleteFile) {
                FileUtils.moveVideoToRecycler(AppContextHolder.appContext, video)
            }
        }
    }

    /**
     * Enters selection mode and animates the operator bar in. On Lollipop and later this is a
     * circular reveal from the bar's centre; older versions slide the bar up by its own height.
     */
    private fun showOperators() {
        if (operatorsVisible) return
        operatorsVisible = true
        adapter.enterSelectionMode()
        updateSelectionUi()
        findViewById<FloatingActionButton>(ViewIds.fabAdd).hide(true)

        val animator: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = findViewById<View>(ViewIds.layoutOperators).width / 2
            val cy = findViewById<View>(ViewIds.layoutOperators).height / 2
            // The radius reaches the corners. A 400x100 bar gives cx 200 and cy 50, so the radius
            // is about 206.
            val finalRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            animator = ViewAnimationUtils.createCircularReveal(
                findViewById(ViewIds.layoutOperators), cx, cy, 0f, finalRadius
            )
        } else {
            // Records the resting y only the first time, while the bar is still at its laid-out
            // position.
            if (operatorsY == 0f) {
                operatorsY = findViewById<View>(ViewIds.layoutOperators).y
            }
            animator = ObjectAnimator.ofFloat(
                findViewById(ViewIds.layoutOperators),
                "y",
                operatorsY + findViewById<View>(ViewIds.layoutOperators).height,
                operatorsY
            )
        }
        animator.duration = 250
        animator.interpolator = AccelerateDecelerateInterpolator()
        // The bar is made visible before the animation starts so the reveal has something to draw.
        findViewById<View>(ViewIds.layoutOperators).show()
        animator.start()
        findViewById<View>(ViewIds.layoutActionBar).invisible()
        findViewById<View>(ViewIds.layoutCheckBar).show()
    }

    /**
     * Leaves selection mode and plays the reverse of the animation in showOperators.
     */
    private fun hideOperators() {
        if (!operatorsVisible) return
        operatorsVisible = false
        adapter.exitSelectionMode()
        updateSelectionUi()
        findViewById<FloatingActionButton>(ViewIds.fabAdd).show(false)

        val animator: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = findViewById<View>(ViewIds.layoutOperators).width / 2
            val cy = findViewById<View>(ViewIds.layoutOperators).height / 2
            // The shrink starts from the same corner-reaching radius that showOperators ends on.
            val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            animator = ViewAnimationUtils.createCircularReveal(
                findViewById(ViewIds.layoutOperators),
                cx, cy, initialRadius, 0f
            )
        } else {
            // This uses the operatorsY recorded by showOperators, which always ran first because
            // this method returns unless operatorsVisible is set.
            animator = ObjectAnimator.ofFloat(
                findViewById<View>(ViewIds.layoutOperators), "y",
                operatorsY,
                operatorsY + findViewById<View>(ViewIds.layoutOperators).height
            )
        }
        animator.duration = 250
        animator.interpolator = DecelerateInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The bar is hidden only when the animation ends, so the shrink or slide stays
                // visible while it plays.
                findViewById<View>(ViewIds.layoutOperators).gone()
            }
        })
        animator.start()
        findViewById<View>(ViewIds.layoutActionBar).show()
        findViewById<View>(ViewIds.layoutCheckBar).invisible()
    }

    /**
     * Loads every folder on IO and offers all of them except the current one as move targets. The
     * Move button is disabled during the query and enabled again when the result arrives.
     */
    private fun moveSelected() {
        if (adapter.selectedCount == 0) {
            showToast(R.string.please_select_file)
            return
        }
        findViewById<FrameLayout>(ViewIds.btnMove).setEnabled(false)
        Single.create<List<VideoFolder>> { emitter ->
            emitter.onSuccess(
                DatabaseHolder.videoFolderDao.getAll()
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { folders, e ->
                findViewById<FrameLayout>(ViewIds.btnMove).setEnabled(true)
                // A failed query returns with no message; the button has already been enabled
                // again.
                if (e != null) return@subscribe
                // A single folder means there is nowhere else to move to, so the user is asked to
                // create one first.
                if (folders.size == 1) {
                    showToast(R.string.create_folder_first)
                    return@subscribe
                }

                val destFolders: MutableList<VideoFolder> = ArrayList()
                for (f in folders) {
                    if (f.folderId != folderId) destFolders.add(f)
                }
                val dialog = AlertDialog.Builder(this)
                val items = ArrayList<String>(destFolders.size)
                for (f in destFolders) {
                    items.add("->  ${f.folderName}")
                }
                dialog.setTitle(R.string.move_files_to_title)
                    .setItems(items.toTypedArray()) { _, which ->
                        destFolders[which].let {
                            moveSelectedTo(it.folderId, it.folderName)
                        }
                    }
                    .create().show()
            }.addTo(disposables)
    }

    private fun bindCheckButtons() {
        findViewById<ImageView>(ViewIds.btnFileCheck).setOnClickListener { v -> showOperators() }

        findViewById<ImageView>(ViewIds.btnCancel).setOnClickListener { v -> hideOperators() }

        // Toggles between selecting everything and selecting nothing, then refreshes the counter
        // and icon.
        findViewById<ImageView>(ViewIds.btnCheckAll).setOnClickListener { v ->
            if (adapter.isAllSelected) {
                adapter.clearSelection()
            } else {
                adapter.selectAll()
            }
            updateSelectionUi()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateSelectionUi() {
        findViewById<ImageView>(ViewIds.btnCheckAll).setImageResource(
            if (adapter.isAllSelected) R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp else R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
        )
        findViewById<TextView>(ViewIds.textSelected).setText(
            "${adapter.selectedCount}/${adapter.videoCount} ${getString(R.string.selected_count)}"
        )
        findViewById<FrameLayout>(ViewIds.btnShare).setEnabled(adapter.selectedCount <= 1)
    }

    private fun bindActionButtons() {
        findViewById<FrameLayout>(ViewIds.btnMove).setOnClickListener { v ->
            moveSelected()
        }
        val btnShare = findViewById<FrameLayout>(ViewIds.btnShare)
        // The Share button is hidden here, and no click listener is set for it.
        btnShare.invisible()
        findViewById<FrameLayout>(ViewIds.btnExport).setOnClickListener { v ->
            showExportDialog()
        }
        findViewById<FrameLayout>(ViewIds.btnDelete).setOnClickListener { v ->
            confirmDelete()
        }
    }

    /**
     * Sets the title from the "folder_name" extra and attaches the adapter with a two-column grid.
     * It also wires back, add and item clicks.
     */
    private fun setupRecycler() {
        findViewById<TextView>(ViewIds.titleMain).setText(intent.getStringExtra("folder_name"))
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager =
            GridLayoutManager(applicationContext, 2)

        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener { v -> finish() }

        findViewById<FloatingActionButton>(ViewIds.fabAdd).setOnClickListener { v ->
            openVideoPicker()
        }

        // In selection mode a tap toggles the item; otherwise it plays the file at destVideoPath.
        adapter.onItemClickListener = { view, video, position ->
            if (operatorsVisible) {
                adapter.toggleSelection(position)
                updateSelectionUi()
            } else {
                openPlayer(video.destVideoPath)
            }
        }
        // showOperators returns early when selection mode is already on, so a long press then only
        // toggles the item.
        adapter.onItemLongClickListener = { view, data, position ->
            showOperators()
            adapter.toggleSelection(position)
            updateSelectionUi()
        }
    }

    private fun openPlayer(videoPath: String?) {
        val intent = Intent(this, ExoPlayerActivity::class.java)
        intent.putExtra("path", videoPath)
        startActivity(intent)
    }

    /**
     * Sends this folder's id to the picker under "folder_id", using request code 1.
     */
    private fun openVideoPicker() {
        val intent = Intent(this, VideoPickerActivity::class.java)
        intent.putExtra("folder_id", folderId)
        startActivityForResult(intent, 1)
    }

    @SuppressLint("SetTextI18n")
    private fun loadVideos() {
        // Observed with this activity as the lifecycle owner.
        DatabaseHolder.videoDao.getVideosLiveData(folderId)
            .observe(this) { videos ->
                findViewById<TextView>(ViewIds.titleSub).setText("(${videos?.size})")
                adapter.setVideos(videos)
            }
    }

    /**
     * Does nothing for a null target. Otherwise it reassigns each selected video's folderId and
     * writes it back through the DAO on IO.
     */
    private fun moveSelectedTo(targetFolderId: String?, targetFolderName: String?) {
        if (targetFolderId == null) return
        val selectedVideos = adapter.selectedVideos
        hideOperators()
        Single.create<Int> { emitter ->
            for (video in selectedVideos) {
                video.folderId = targetFolderId
                Logger.log("update folders ${video.folderId} - $targetFolderId ")
                DatabaseHolder.videoDao.update(video)
            }
            emitter.onSuccess(selectedVideos.size)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count, e ->
                if (e != null) {
                    showToast(R.string.move_failed)
                    return@subscribe
                }
                showToastText("$count files move to $targetFolderName")
                InterstitialAdManager.showAd(this)
            }
    }

    /**
     * The first back press only leaves selection mode; a second one leaves the screen.
     */
    override fun onBackPressed() {
        if (operatorsVisible) {
            hideOperators()
            return
        }
        super.onBackPressed()
    }

    /**
     * The layout must be set before any findViewById, and folderId must be set before loadVideos
     * queries with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
        // The !! throws if the activity was started without a "folder_id" extra.
        folderId = intent.getStringExtra("folder_id")!!
        setupRecycler()
        loadVideos()
        bindCheckButtons()
        bindActionButtons()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes whatever was added to disposables.
        disposables.dispose()
    }
}
