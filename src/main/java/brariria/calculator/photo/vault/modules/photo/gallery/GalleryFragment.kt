/*
 * Shows the encrypted photos of one vault folder in a grid and runs every action on them: viewing,
 * a multi-select mode, share, export, delete, move, and import from the camera or a picker. Photos
 * arrive through an observed database query. Each change to that list updates the adapter, and
 * selection changes go through the adapter and are mirrored in the selection bar by
 * updateSelectionBar(). Disk and database work runs in RxJava Singles on the io scheduler, and
 * results come back on the main thread. The Singles are added to the inherited disposables, and
 * most of them close a progress dialog and call AdUtils.startBackup().
 */
package brariria.calculator.photo.vault.modules.photo.gallery

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdImpressionManager
import app.base.RootFragment
import app.common.AdManager
import app.common.AdUtils
import app.common.AnalyticsEvents
import app.common.DialogHelper
import app.common.FileUtils
import app.common.Logger
import app.common.PrefsStore
import app.common.gone
import app.common.invisible
import app.common.showToast
import app.common.showToastText
import app.common.show
import app.databinding.ViewIds
import app.media.FolderCache
import app.media.MediaSaveHelper
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import brariria.calculator.photo.vault.database.Photo
import brariria.calculator.photo.vault.modules.forget.RecoverySetupActivity
import brariria.calculator.photo.vault.modules.photo.picker.PhotoPickerActivity
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.Locale

/**
 * Lifecycle order matters: onCreate builds photoAdapter, then onActivityCreated wires the views to
 * it and starts loading photos, so the adapter must exist before setupViews() runs.
 */
class GalleryFragment : RootFragment() {

    /**
     * Lazy, so it is read only when first needed. It throws if the "folder_id" argument is
     * missing. It is used only to leave the current folder out of the move targets.
     */
    private val folderId: String by lazy {
        arguments!!.getString("folder_id")!!
    }

    /**
     * Decides whether a tap opens the viewer or toggles a selection. enterSelectMode() and
     * exitSelectMode() check it first, so calling either one twice in a row has no effect.
     */
    private var selectionMode: Boolean = false
    private lateinit var photoAdapter: PhotoGalleryAdapter
    /**
     * Remembers the resting y of the operators bar for the animation used before Lollipop. The
     * value 0 means it has not been captured yet.
     */
    private var operatorsY = 0f
    /**
     * Set by onCameraClick() before the camera starts, and read by importCapturedPhoto() once the
     * camera returns RESULT_OK.
     */
    private var captureFile: File? = null
    /**
     * The callback given here refreshes the adapter's ad header. onResume() and onPause() drive
     * it.
     */
    private val autoRefresher: AdImpressionManager = AdImpressionManager {
        refreshAdHeader()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        loadFolderPhotos()
    }

    private fun showRecoverySetupIfNeeded() {
        // The preference flag makes the prompt appear at most once. It is set only after the
        // prompt has actually been shown.
        if (PrefsStore.get(context!!, "is_setup_recovery_shown", false)) return

        // The photo count is read on the io thread. The subscriber ignores the error argument, and
        // with a count of 0 nothing happens and the flag stays unset, so the check runs again on
        // the next resume or camera import.
        Single.create<Int> {
            it.onSuccess(DatabaseHolder.photoDao.countPhotos())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { count, _ ->
                if (count > 0) {
                    showRecoveryMailDialog()
                    context?.apply {
                        PrefsStore.put(this, "is_setup_recovery_shown" to true)
                    }
                }
            }
            .addTo(disposables)
    }

    /**
     * A plain themed dialog whose only button closes it and opens the recovery setup screen.
     */
    private fun showRecoveryMailDialog() {
        val dialog = Dialog(context!!, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_recovery_mail_set)
        dialog.findViewById<TextView>(R.id.btn_ok).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(activity, RecoverySetupActivity::class.java))
        }
        dialog.show()
    }

    /**
     * Sets the title from the "folder_name" argument and the back button, attaches the adapter,
     * and binds the three groups of buttons.
     */
    private fun setupViews() {
        requireView().findViewById<TextView>(ViewIds.titleMain).text =
            arguments!!.getString("folder_name")

        requireView().findViewById<ImageView>(ViewIds.btnBack).setOnClickListener {
            requireActivity().finish()
        }

        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            adapter = photoAdapter
            // A two-column grid. Items of view type 0 fill both columns, so such an item takes a
            // whole row, while every other item fills one cell.
            layoutManager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when (adapter!!.getItemViewType(position)) {
                            0 -> 2
                            else -> 1
                        }
                    }
                }
            }
            // In selection mode a tap toggles that item. Otherwise the full photo list is copied
            // into a new list in FolderCache, and the viewer opens with the tapped position as
            // "index".
            photoAdapter.clickListener = { _, _, position ->
                if (selectionMode) {
                    photoAdapter.toggleSelection(position)
                    updateSelectionBar()
                } else {
                    val intent = Intent(this@GalleryFragment.context, PhotoViewerActivity::class.java)
                    val data = arrayListOf<Photo>().apply {
                        addAll(photoAdapter.photoDataList)
                    }
                    FolderCache.photos = data
                    intent.putExtra("index", position)
                    startActivity(intent)
                }
            }
            // A long press enters selection mode first. Because enterSelectMode() returns early
            // when the mode is already on, a long press during selection only toggles the item.
            photoAdapter.longClickListener = { _, _, position ->
                enterSelectMode()
                photoAdapter.toggleSelection(position)
                updateSelectionBar()
            }
        }

        bindFloatingButtons()
        bindSelectionButtons()
        bindBottomButtons()

    }

    /**
     * Each bottom-bar button checks for an empty selection on its own, so the buttons can stay
     * enabled while nothing is selected.
     */
    private fun bindBottomButtons() {
        requireView().findViewById<FrameLayout>(ViewIds.btnMove).setOnClickListener {
            moveSelectedPhotos()
        }
        requireView().findViewById<FrameLayout>(ViewIds.btnShare).setOnClickListener {
            shareSelectedPhoto()
        }
        requireView().findViewById<FrameLayout>(ViewIds.btnExport).setOnClickListener {
            showExportDialog()
        }
        requireView().findViewById<FrameLayout>(ViewIds.btnDelete).setOnClickListener {
            confirmDelete()
        }
    }

    /**
     * Only the first selected photo is shared. updateSelectionBar() disables the share button once
     * more than one photo is selected.
     */
    private fun shareSelectedPhoto() {
        if (photoAdapter.selectedCount == 0) {
            return
        }

        val photo = photoAdapter.selectedPhotos.first()
        // The photo is decrypted into the camera cache under its stored name. If it has no name, a
        // name from MediaSaveHelper is used.
        val tempFile = File(
            FileUtils.cameraCacheDir,
            photo.name ?: MediaSaveHelper.createFileName(false)
        )

        val temp =
            FileUtils.decryptPhoto(photo.destPhotoPath, tempFile.toString())
        // A null path from decryptPhoto is treated as a failed share, and selection mode stays on.
        if (temp == null) {
            context?.apply { showToast(R.string.share_failed) }
            return
        }
        shareFile(temp)
    }

    /**
     * The file is exposed through the app's FileProvider authority. If building the URI or
     * starting the chooser throws, a toast reports the failure. Selection mode is left only after
     * the chooser has started.
     */
    @SuppressLint("SdCardPath")
    private fun shareFile(filePath: String) {
        Logger.log("share file $filePath")
        try {
            val intentShareFile = Intent(Intent.ACTION_SEND)
            intentShareFile.type = "image/jpeg"

            val uri = FileProvider.getUriForFile(
                requireContext(),
                FileUtils.fileProviderAuthority,
                File(filePath)
            )

            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri)
            startActivity(Intent.createChooser(intentShareFile, "Share Image"))
            exitSelectMode()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), R.string.share_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Nothing is deleted until the user confirms. The confirm callback then runs
     * deleteSelectedPhotos().
     */
    private fun confirmDelete() {
        if (photoAdapter.selectedCount == 0) {
            context?.apply { showToast(R.string.please_select_file) }
            return
        }

        DialogHelper.showAlertDialog(
            context!!,
            getString(R.string.delete_file),
            getString(R.string.delete_file_desc),
            getString(R.string.delete),
            getString(R.string.cancel),
            {
                deleteSelectedPhotos()
            }
        )
    }

    /**
     * Returns quietly when the fragment is detached. The selection is read before selection mode
     * is left, and a progress dialog covers the background work.
     */
    private fun deleteSelectedPhotos() {
        val appContext = context?.applicationContext ?: return
        val photos = photoAdapter.selectedPhotos
        exitSelectMode()
        val progressDialog = DialogHelper.showProgressDialog(
            fragmentManager!!,
            getString(R.string.deleting)
        )
        // Each photo is moved to the recycler, not erased. An exception from any move ends the
        // loop and reaches the err branch, so the photos before it stay moved. On success the
        // reported count is the number selected.
        Single.create<Int> {
            photos.forEach { item ->
                FileUtils.movePhotoToRecycler(
                    appContext,
                    item
                )
            }

            it.onSuccess(photos.size)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, err ->
                progressDialog.dismissAllowingStateLoss()
                if (err != null) {
                    Logger.logThrowable(err)
                    context?.apply {
                        showToast(R.string.delete_failed)
                    }
                    return@subscribe
                }
                // Backup starts only after a successful delete, never after the error branch.
                AdUtils.startBackup()
                context?.apply {
                    showToastText("$result files be deleted")
                }
            }.addTo(disposables)
    }

    /**
     * Before exporting, shows the set of folders the selected photos will be written to, and lets
     * the user choose to move the exported photos to the recycler.
     */
    @SuppressLint("SetTextI18n")
    private fun showExportDialog() {
        if (photoAdapter.selectedCount == 0) {
            context!!.showToast(R.string.please_select_file)
            return
        }
        val dialog = Dialog(context!!, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_export)
        val btnOk = dialog.findViewById<TextView>(R.id.dialog_btn_ok)
        val checkDeleteFile = dialog.findViewById<CheckBox>(R.id.checkDeleteExportFile)
        val textPath = dialog.findViewById<TextView>(R.id.dialog_text_path)

        // The paths go into a HashSet, so the same folder is listed once. For example, three
        // photos with the same source folder produce a single "[folder]" line.
        val path = HashSet<String?>()
        photoAdapter.selectedPhotos.forEach {
            val exportFile: String = resolveOutputPath(it.srcPhotoPath)
            val p = File(exportFile).parent
            path.add(p)
        }
        val sb = StringBuilder()
        // Lines are joined with '\n' and no newline follows the last one. The set's iteration
        // order is what decides the line order.
        path.forEachIndexed { index, p ->
            sb.append("[$p]")
            if (index != path.size - 1) {
                sb.append('\n')
            }
        }
        textPath.text = sb
        // The dialog is closed before the export starts. Any exception from dismiss() is swallowed
        // so the export still runs.
        btnOk.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
            // The checkbox value is passed as deleteAfterExport. When it is true, each exported
            // photo is moved to the recycler.
            exportSelectedPhotos(checkDeleteFile.isChecked)
        }
        dialog.findViewById<TextView>(R.id.dialog_btn_cancel).setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
            }
        }
        dialog.show()
    }

    /**
     * Used only to return early when the fragment is detached. The photos to export are read
     * before selection mode is left.
     */
    private fun exportSelectedPhotos(deleteAfterExport: Boolean) {
        context?.applicationContext ?: return
        val photos = photoAdapter.selectedPhotos
        exitSelectMode()
        val progressDialog = DialogHelper.showProgressDialog(
            fragmentManager!!,
            getString(R.string.exporting)
        )

        // The emitted count is the number of selected photos, including any that exportPhotos
        // skipped after a failure.
        Single.create<Int> { emitter ->
            exportPhotos(photos, deleteAfterExport)
            emitter.onSuccess(photos.size)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, err ->
                progressDialog.dismissAllowingStateLoss()
                if (err != null) {
                    Logger.logThrowable(err)
                    context?.apply {
                        showToast(R.string.export_failed)
                    }
                    return@subscribe
                }
                context?.apply {
                    showToastText("export $result files")
                }
                AdUtils.startBackup()
            }.addTo(disposables)
    }

    /**
     * A failed savePhotoToGallery skips that photo, which stays in the vault, and the remaining
     * photos are still processed.
     */
    private fun exportPhotos(photos: List<Photo>, deleteAfterExport: Boolean) {
        // paths is a single list reused for every photo, and the whole list is handed to each scan
        // call.
        val paths = ArrayList<String>()
        for (photo in photos) {
            try {
                MediaSaveHelper.savePhotoToGallery(photo, paths)
            } catch (e: Exception) {
                continue
            }
            // The media scan runs only below Android Q. It makes the exported files visible to
            // gallery apps, and its callback only logs the path and URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                MediaScannerConnection.scanFile(
                    requireContext(), paths.toTypedArray(), null
                ) { path, uri ->
                    Logger.logWithTag("vault_fragment", "path:<$path> uri:<$uri>")
                }
            }
            // Runs only after a successful save, because a failed save reaches continue first.
            if (deleteAfterExport) {
                FileUtils.movePhotoToRecycler(AppContextHolder.appContext(), photo)
            }
        }
    }

    /**
     * A non-null path comes back unchanged. A null path falls back to a file in DCIM/Camera, which
     * is created if missing, named after the current time to the minute, so two calls in the same
     * minute give the same name.
     */
    private fun resolveOutputPath(destPath: String?): String {
        if (destPath != null) return destPath

        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val cameraRoot = FileUtils.childFile(root, "Camera")
        if (!cameraRoot.exists()) {
            cameraRoot.mkdirs()
        }

        return FileUtils.childFile(cameraRoot, "$date.jpg").absolutePath
    }


    /**
     * The LiveData is tied to this fragment's lifecycle, so onFolderPhotosLoaded runs on every
     * change to the folder's rows while the fragment is active.
     */
    private fun loadFolderPhotos() {
        val fid = arguments?.getString("folder_id")
        DatabaseHolder.photoDao.observePhotosInFolder(fid)
            .observe(this, Observer { list -> onFolderPhotosLoaded(list) })
    }

    @SuppressLint("SetTextI18n")
    private fun onFolderPhotosLoaded(list: List<Photo>?) {
        // A null list is ignored. Rows whose encrypted file no longer exists on disk are dropped,
        // so both the grid and the count in the subtitle show only photos that can still be
        // opened.
        list?.let {
            //fix picture deleted
            val existing = ArrayList<Photo>()
            it.forEach { item ->
                val file = File(item.destPhotoPath)
                if (file.exists()) {
                    existing.add(item)
                }
            }

            // Sorting uses Photo's own natural ordering. The "(n)" subtitle shows how many photos
            // are left after the filter.
            existing.sort()
            photoAdapter.setPhotos(existing)
            requireView().findViewById<TextView>(ViewIds.titleSub).text = "(${existing.size})"

            // An empty folder opens the add menu on its own. The empty view appears only when
            // there is also no ad row, so an ad alone does not count as empty.
            if (existing.isEmpty()) {
                requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).open(true)
            }

            if (existing.isEmpty() && !photoAdapter.isShowAd) {
                view?.findViewById<LinearLayout>(ViewIds.emptyView)?.visibility =
                    View.VISIBLE
            } else {
                view?.findViewById<LinearLayout>(ViewIds.emptyView)?.visibility = View.GONE
            }
        }
    }

    /**
     * Closes the add menu, then makes a random file in the camera cache. The camera gets a
     * FileProvider URI to that file and writes the picture there, and captureFile keeps the file
     * for the result.
     */
    private fun onCameraClick() {
        requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).close(true)

        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureFile = FileUtils.createRandomFileIn(FileUtils.cameraCacheDir)
        intentCamera.putExtra(
            MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                AppContextHolder.appContext(), FileUtils.fileProviderAuthority,
                captureFile!!
            )
        )
        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA)
    }

    /**
     * The folder id is passed on so the picker knows which folder to import into.
     */
    private fun onPickerClick() {
        requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).close(true)

        val intent = Intent(context, PhotoPickerActivity::class.java)
        intent.putExtra("folder_id", arguments!!.getString("folder_id"))
        startActivityForResult(intent, REQUEST_CODE_PICKER)
    }

    /**
     * Does nothing if no capture file was set. Otherwise it encrypts the captured file behind the
     * encrypting dialog.
     */
    private fun importCapturedPhoto() {
        val sourceFile = captureFile ?: return

        val dialog = FileEncryptDialogFragment()
        dialog.show(requireFragmentManager(), "EncryptingDialogFragment")

        Single.create<Boolean> {
            // The photo is encrypted first. The row is inserted and the plain camera file deleted
            // only when encryption returned a path; otherwise false still closes the dialog.
            val destPhotoPath = FileUtils.encryptPhoto(context!!, sourceFile.absolutePath)
            if (destPhotoPath != null) {
                // Only the fourth argument (the encrypted path) and the sixth (the folder id from
                // the arguments) are filled in. Every other argument is null.
                val photo = Photo(
                    null, null, null, destPhotoPath, null, arguments!!
                        .getString("folder_id")
                )
                DatabaseHolder.photoDao.insert(photo)
                // The plain camera file is deleted only after the row is inserted, so a failed
                // encrypt keeps the original file.
                FileUtils.deleteMediaFile(context!!, sourceFile.absolutePath) {}

                it.onSuccess(true)
                AdManager.logEvent(context!!, AnalyticsEvents.importFromCameraEvent)
                context?.apply {
                    PrefsStore.put(this, "photo_imported" to true)
                }
            } else {
                it.onSuccess(false)
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { _ ->
                dialog.dismissAllowingStateLoss()
                requireView().findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(0)
                showRecoverySetupIfNeeded()
                AdUtils.startBackup()
            }
            .addTo(disposables)
    }

    /**
     * Both add buttons are made mini-sized, and a touch outside the menu closes it.
     */
    private fun bindFloatingButtons() {
        requireView()
            .findViewById<FloatingActionButton>(ViewIds.fabCamera)
            .setOnClickListener {
                onCameraClick()
            }
        requireView().findViewById<FloatingActionButton>(ViewIds.fabPhoto).setButtonSize(FloatingActionButton.SIZE_MINI)
        requireView().findViewById<FloatingActionButton>(ViewIds.fabCamera).setButtonSize(FloatingActionButton.SIZE_MINI)
        requireView().findViewById<FloatingActionButton>(ViewIds.fabPhoto)
            .setOnClickListener {
                onPickerClick()
            }
        requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).setClosedOnTouchOutside(true)
    }

    /**
     * Check-all clears the selection when everything is already selected and selects all
     * otherwise. The bar is updated either way.
     */
    private fun bindSelectionButtons() {
        requireView().findViewById<ImageView>(ViewIds.btnFileCheck).setOnClickListener {
            enterSelectMode()
        }
        requireView().findViewById<ImageView>(ViewIds.btnCancel).setOnClickListener {
            exitSelectMode()
        }
        requireView().findViewById<ImageView>(ViewIds.btnCheckAll).setOnClickListener {
            if (photoAdapter.isAllSelected) {
                photoAdapter.clearSelection()
            } else {
                photoAdapter.selectAll()
            }
            updateSelectionBar()
        }

    }

    /**
     * Turns on selection mode and swaps the action bar for the check bar. It reveals the operators
     * bar with a 250 ms animation.
     */
    private fun enterSelectMode() {
        if (selectionMode) {
            return
        }
        selectionMode = true
        photoAdapter.enterSelectionMode()
        updateSelectionBar()
        requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).hideMenuButton(false)
        val anim: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal grows from the bar's centre out to a corner. For example, a 400×100 bar
            // gives cx=200, cy=50 and an end radius of hypot(200, 50)≈206.2.
            val cx = requireView().findViewById<View>(ViewIds.layoutOperators).width / 2
            val cy = requireView().findViewById<View>(ViewIds.layoutOperators).height / 2
            val startRadius = 0
            val endRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()
            anim = ViewAnimationUtils.createCircularReveal(
                requireView().findViewById(ViewIds.layoutOperators),
                cx, cy,
                startRadius.toFloat(), endRadius
            )
        } else {
            // Before Lollipop the bar slides up by its own height, from y+height to the resting y.
            // That resting y is captured only the first time, while the field is still 0.
            if (operatorsY == 0f) {
                operatorsY = requireView().findViewById<View>(ViewIds.layoutOperators).y
            }
            anim = ObjectAnimator.ofFloat(
                requireView().findViewById<View>(ViewIds.layoutOperators), "y", operatorsY
                        + requireView().findViewById<View>(ViewIds.layoutOperators).height, operatorsY
            )
        }
        anim.duration = 250
        anim.interpolator = AccelerateDecelerateInterpolator()

        // The bar is shown before the animation starts, so the reveal is drawn from its first
        // frame.
        requireView().findViewById<View>(ViewIds.layoutOperators).show()

        anim.start()
        requireView().findViewById<View>(ViewIds.layoutActionBar).gone()
        requireView().findViewById<View>(ViewIds.layoutCheckBar).show()
    }

    /**
     * The reverse of enterSelectMode(). It shows the add button and the action bar again and
     * animates the operators bar away.
     */
    private fun exitSelectMode() {
        if (!selectionMode) {
            return
        }
        selectionMode = false
        photoAdapter.exitSelectionMode()
        updateSelectionBar()
        requireView().findViewById<FloatingActionMenu>(ViewIds.fabAdd).showMenuButton(false)
        val anim: Animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cx = requireView().findViewById<View>(ViewIds.layoutOperators).width / 2
            val cy = requireView().findViewById<View>(ViewIds.layoutOperators).height / 2

            val initialRadius = Math.hypot(cx.toDouble(), cy.toDouble()).toFloat()

            // shrink the operators bar to a zero radius
            anim = ViewAnimationUtils.createCircularReveal(
                requireView().findViewById(ViewIds.layoutOperators),
                cx,
                cy,
                initialRadius,
                0f
            )
        } else {
            // The slide before Lollipop goes from the stored resting y down by the bar's height,
            // the reverse of the entry slide.
            anim = ObjectAnimator.ofFloat(
                requireView().findViewById<View>(ViewIds.layoutOperators), "y", operatorsY, operatorsY
                        + requireView().findViewById<View>(ViewIds.layoutOperators).height
            )
        }
        anim.duration = 250
        anim.interpolator = DecelerateInterpolator()
        // The bar is hidden only when the animation ends, so the shrink or slide stays visible
        // while it runs.
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<View>(ViewIds.layoutOperators).invisible()
            }
        })
        anim.start()

        requireView().findViewById<View>(ViewIds.layoutActionBar).show()
        requireView().findViewById<View>(ViewIds.layoutCheckBar).gone()
    }

    /**
     * Refreshes the selection bar: the check-all icon, the "selected/total" text, and whether
     * sharing is allowed.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSelectionBar() {
        requireView().findViewById<ImageView>(ViewIds.btnCheckAll).let {
            it.setImageResource(
                if (photoAdapter.isAllSelected) {
                    R.mipmap.ic_checkbox_multiple_marked_outline_white_24dp
                } else {
                    R.mipmap.ic_checkbox_multiple_blank_outline_white_24dp
                }
            )
        }
        requireView().findViewById<TextView>(ViewIds.textSelected).text =
            "${photoAdapter.selectedCount}/${photoAdapter.photoCount} ${getString(R.string.selected_count)}"

        // The share button is enabled for a selection of 0 or 1. An empty selection is caught
        // later by shareSelectedPhoto().
        requireView().findViewById<FrameLayout>(ViewIds.btnShare).isEnabled = photoAdapter.selectedCount <= 1
    }

    /**
     * The move button is disabled while the folder list loads, which blocks repeated taps. It is
     * enabled again in the subscriber.
     */
    private fun moveSelectedPhotos() {
        if (photoAdapter.selectedCount == 0) {
            context?.apply { showToast(R.string.please_select_file) }
            return
        }
        requireView().findViewById<FrameLayout>(ViewIds.btnMove).isEnabled = false
        Single.create<List<Folder>> {
            it.onSuccess(DatabaseHolder.folderDao.getAll())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { folders, _ ->
                requireView().findViewById<FrameLayout>(ViewIds.btnMove).isEnabled = true

                // With only one folder there is nowhere else to move to, so the user is asked to
                // create a folder first.
                if (folders.size == 1) {
                    context?.apply { showToast(R.string.create_folder_first) }
                    return@subscribe
                }

                val targets = arrayListOf<Folder>()
                folders.forEach {
                    if (it.folderId != folderId) {
                        targets.add(it)
                    }
                }

                AlertDialog.Builder(activity)
                    .setTitle(R.string.move_files_to_title)
                    .setItems(targets.map { "->  ${it.folderName}" }.toTypedArray()) { _, index ->
                        movePhotosToFolder(targets[index].folderId, targets[index].folderName)
                    }
                    .create()
                    .show()
            }.addTo(disposables)
    }

    /**
     * A null target id ends the move without leaving selection mode.
     */
    private fun movePhotosToFolder(targetFolderId: String?, targetName: String?) {
        if (targetFolderId == null) {
            return
        }
        val photos = photoAdapter.selectedPhotos
        exitSelectMode()
        Single.create<Int> {
            updatePhotoFolders(photos, targetFolderId, it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, error ->
                context?.apply {
                    if (error != null) showToast(R.string.move_failed) else showToastText("$result files move to $targetName")
                }
                AdUtils.startBackup()
            }.addTo(disposables)
    }

    /**
     * Sets the target folder on each photo and writes each one back to the database on the io
     * thread. It emits the number of photos, and an exception from any update turns into the
     * move_failed toast.
     */
    private fun updatePhotoFolders(
        photos: List<Photo>,
        targetFolderId: String,
        emitter: SingleEmitter<Int>
    ) {
        photos.forEach {
            it.folderId = targetFolderId
            Logger.log("update folders ${it.folderId} - $targetFolderId ")
            DatabaseHolder.photoDao.update(it)
        }
        emitter.onSuccess(photos.size)
    }

    /**
     * Any result other than RESULT_OK is ignored. Of the request codes, only the camera one leads
     * to an import here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_CAMERA -> importCapturedPhoto()
        }

    }

    /**
     * Saves this fragment's prefixed id under "id".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("id", fragmentId)
    }

    /**
     * The adapter is created here and not in the view setup, and the ad choice made here is
     * checked again on every onResume().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoAdapter = PhotoGalleryAdapter(autoRefresher, shouldShowAd())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vault, container, false)
    }

    /**
     * Ads are decided again on each resume. The refresher resumes only when ads are shown, while
     * onPause() always pauses it.
     */
    override fun onResume() {
        super.onResume()
        if (shouldShowAd()) {
            photoAdapter.setShowAd(true)
            autoRefresher.onResume()
        } else {
            photoAdapter.setShowAd(false)
        }
        showRecoverySetupIfNeeded()
    }

    override fun onPause() {
        super.onPause()
        autoRefresher.onPause()
    }

    /**
     * Prefixes the inherited id with "VAULT_FRAGMENT_".
     */
    override val fragmentId: String get() {
        return "VAULT_FRAGMENT_${super.fragmentId}"
    }

    /**
     * Returns true when the back press was used to leave selection mode. It returns false when the
     * caller should handle it.
     */
    fun consumeBackPress(): Boolean {
        if (selectionMode) {
            exitSelectMode()
            return true
        }

        return false
    }

    /**
     * Four checks run in order and the first failing one returns false: an "entry_count" of 0, the
     * remote flag "NATIVE_FOLDER_ENABLE" off, a VIP user, or a pending ad delay. Each one logs the
     * reason.
     */
    private fun shouldShowAd(): Boolean {
        val count = requireArguments().getInt("entry_count", 0)
        if (count == 0) {
            Logger.logWithTag(
                "vault_fragment",
                "[shouldShowAd] entry count: $count, no ad."
            )
            return false
        }
        if (!AppContextHolder.remoteConfig().getBoolean("NATIVE_FOLDER_ENABLE")) {
            Logger.logWithTag(
                "vault_fragment",
                "[shouldShowAd] remote config disable, no ad."
            )
            return false
        }
        if (AdUtils.isVip(AppContextHolder.appContext())) {
            Logger.logWithTag("vault_fragment", "[shouldShowAd] vip, no ad.")
            return false
        }

        if (AdUtils.shouldDelayAd(AppContextHolder.appContext())) {
            Logger.logWithTag("vault_fragment", "[shouldShowAd] ad should delay, no ad.")
            return false
        }

        Logger.logWithTag("vault_fragment", "[shouldShowAd] yes, ad should show")
        return true
    }

    /**
     * Request codes for startActivityForResult. onActivityResult acts only on the camera code.
     */
    companion object {
        private const val REQUEST_CODE_CAMERA = 2
        private const val REQUEST_CODE_PICKER = 3
    }

    /**
     * Called through autoRefresher. It passes the refresh to the adapter.
     */
    private fun refreshAdHeader() {
        photoAdapter.refreshAdHeader()
    }
}
