/*
 * Shows the user's photo folders in a two-column grid and lets them add, rename or delete folders.
 * Once the activity is created, setupRecyclerView attaches the adapter and click handlers, then
 * observeFolders watches the folder table. Each list it receives replaces the adapter's folders.
 * An empty list seeds a default album; otherwise each folder gets a photo observer for its
 * preview. Database work runs on the io scheduler and reports back on the main thread, with
 * subscriptions added to the inherited disposables. Resume and pause switch the adapter's ad row
 * and pass the lifecycle on to folderRefresher, whose callback refreshes that row.
 */
package app.folder.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdImpressionManager
import app.base.UuidFragment
import app.common.AdUtils
import app.common.DialogHelper
import app.common.FileUtils
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import app.databinding.ViewIds
import app.databinding.layout.FragmentPhotoFolderBinding
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.Folder
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class PhotoFolderFragment : UuidFragment() {

    /**
     * Its callback is refreshAdapter, so when it fires the adapter's ad header is refreshed.
     * onResume starts it only when shouldShowAd passes, but every onPause pauses it.
     */
    private val folderRefresher = AdImpressionManager("PHOTO_FOLDER_FRAGMENT_ID", this::refreshAdapter)

    /**
     * The adapter is read through the RecyclerView on each call, so it must be attached before the
     * first layout pass or the !! throws.
     */
    class FolderSpanLookup(private val recyclerView: RecyclerView) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val adapter = recyclerView.adapter!!
            // view type 0 takes the whole row, other items share it
            return if (adapter.getItemViewType(position) == 0) {
                // This value matches the span count of 2 given to GridLayoutManager in
                // setupRecyclerView, so a full-row item spans both columns; the two numbers must
                // change together.
                2
            } else {
                1
            }
        }
    }

    /**
     * Built in onCreate, which runs before onActivityCreated, so setupRecyclerView and the
     * observers always find it initialized.
     */
    private lateinit var folderAdapter: FolderAdapter
    /**
     * Zero means the fragment has not resumed yet; onResume sets it once and never overwrites it.
     */
    private var firstResumeTime = 0L
    private val loadedFolderIds by lazy { HashSet<String>() }

    /**
     * Runs when the observed folder list is empty. The stored flag skips all work after one
     * successful creation. Otherwise the io thread looks up "default_folder" and inserts the album
     * if none is found. Only a result of 0 with no error sets the flag, so a failed insert is
     * tried again on the next empty list.
     */
    private fun ensureDefaultAlbum() {
        // A detached fragment has no context, and then the flag reads as false.
        val isCreate = (context?.let { PrefsStore.get(it, "default_album_created", false) } ?: false)
        Logger.log("is default created $isCreate")
        if (isCreate) return


        val disposable = Single
                .create<Int> { emitter ->
                    val folders = DatabaseHolder.folderDao.getFoldersByName("default_folder")
                    if (folders.isNotEmpty()) {
                        Logger.log("exist photo folder, ignore")
                        return@create
                    }

                    // The insert changes the folder table, so the LiveData in observeFolders emits
                    // again with the new album.
                    DatabaseHolder.folderDao.insert(Folder(getString(R.string.default_album), "default_folder", 0, System.currentTimeMillis()))
                    emitter.onSuccess(0)

                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result, error ->
                    val folderCreated = result == 0 && error == null
                    if (folderCreated) {
                        context?.let { PrefsStore.put(it, "default_album_created" to true) }
                        Logger.log("create default album")
                    }
                }
        disposable.addTo(disposables)
    }


    /**
     * After confirmation, a progress dialog is shown while the io thread moves each photo in the
     * folder to the recycler and then deletes the folder row. The dialog closes whether this
     * succeeds or fails. The application context is taken first so the background loop does not
     * need the fragment to stay attached.
     */
    private fun showDeleteConfirm(folder: Folder) {
        val appContext = context?.applicationContext ?: return
        DialogHelper.showAlertDialog(context!!, getString(R.string.delete_folder), getString(R.string.delete_folder_desc), getString(R.string.delete), getString(R.string.cancel)) { _ ->
            val progressFragment = DialogHelper.showProgressDialog(fragmentManager!!, getString(R.string.deleting_folder))
            val disposable = Single
                    .create<Boolean> Subscribe@{ emitter ->
                        val photos = DatabaseHolder.photoDao.getPhotosInFolder(folder.folderId)
                        for (photo in photos) {
                            FileUtils.movePhotoToRecycler(appContext, photo)
                        }
                        DatabaseHolder.folderDao.deleteFolder(folder)
                        emitter.onSuccess(true)

                    }.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { _, error ->
                        progressFragment.dismiss()
                        // A failure only shows a toast; the backup below starts either way.
                        if (error != null) KeyboardUtils.showToast(context, R.string.delete_failed)
                        AdUtils.startBackup()
                    }
            disposable.addTo(disposables)

        }
    }

    /**
     * Called from onActivityCreated, so the view exists. Both lookups use a hard cast, so a
     * missing view throws. A clicked item's tag must hold a Folder, which is passed to
     * showFolderMenu.
     */
    private fun setupRecyclerView() {
        (view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView).apply {
            adapter = folderAdapter
            val layoutManager = GridLayoutManager(context, 2)
            layoutManager.spanSizeLookup = FolderSpanLookup(this)
            this.layoutManager = layoutManager
        }

        (view?.findViewById<View>(ViewIds.btnAddPhotoFolder) as ImageView).setOnClickListener {
            AddFolderDialog().show(childFragmentManager, "CreatePhotoFolderFragmentDialog")
        }
        folderAdapter.setOnItemClickListener { view ->
            showFolderMenu(view, view.tag as Folder)
        }
    }

    private fun observeFolders() {
        DatabaseHolder.folderDao.observeFolders().observe(this, { photoFolders ->
            folderAdapter.setFolders(photoFolders)
            // A null list fails this test, and the forEach below then does nothing, so it gets
            // neither a default album nor previews; only a truly empty list calls
            // ensureDefaultAlbum.
            if (photoFolders?.size == 0) {
                ensureDefaultAlbum()
            } else {
                photoFolders?.forEach { folder ->
                    loadFolderPreview(folder.folderId)
                }
            }
        })
    }

    private fun loadFolderPreview(folderId: String?) {
        // Null or empty ids, and ids already in loadedFolderIds, get no preview observer.
        if (TextUtils.isEmpty(folderId) || loadedFolderIds.contains(folderId)) return

        // Each folder has its own observer, bound to the fragment's lifecycle; run skips null
        // emissions.
        DatabaseHolder.photoDao.observePhotosInFolder(folderId).observe(this, { photoPreview ->
            photoPreview?.run {
                folderAdapter.setPhotos(folderId, photoPreview)
            }
        })
    }

    /**
     * The cursor starts at the end of the current name. An empty entry leaves the dialog open. The
     * Folder object is changed in place and saved on the io scheduler through a one-item Flowable.
     */
    private fun showRenameDialog(folder: Folder) {
        val dialog = Dialog(context!!, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_rename)
        val editText = dialog.findViewById<EditText>(R.id.edit_folder_name)
        editText.setText(folder.folderName)
        editText.setSelection(folder.folderName?.length ?: 0)
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            if (editText.text.toString().isNotEmpty()) {
                dialog.dismiss()
                Flowable.just(0).observeOn(Schedulers.io()).subscribe {
                    folder.folderName = editText.text.toString()
                    DatabaseHolder.folderDao.updateFolders(folder)
                }
            }
        }

        // The 100 ms delay lets the dialog show before the keyboard is requested for the field.
        editText.postDelayed({ KeyboardUtils.showKeyboard(editText) }, 100)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // shouldShowAd is checked once here to build the adapter; onResume checks it again on each
        // resume.
        folderAdapter = FolderAdapter(folderRefresher, shouldShowAd())
    }

    /**
     * Three checks in order: VIP status, an ad delay, then the "NATIVE_MAIN_ENABLE" remote flag.
     * The first that blocks returns false.
     */
    private fun shouldShowAd(): Boolean {
        if (AdUtils.isVip(AppContextHolder.appContext)) {
            Logger.logWithTag("PhotoFolderFragment", "[shouldShowPhotoFolderAd] is vip, no ad.")
            return false
        } else if (AdUtils.shouldDelayAd(AppContextHolder.appContext)) {
            Logger.logWithTag("PhotoFolderFragment", "[shouldShowPhotoFolderAd] ad should delay, no ad.")
            return false
        } else if (!AppContextHolder.remoteConfig.getBoolean("NATIVE_MAIN_ENABLE")) {
            Logger.logWithTag("PhotoFolderFragment", "[shouldShowPhotoFolderAd] remote config disable main ad, no ad.")
            return false
        }

        Logger.logWithTag("PhotoFolderFragment", "[shouldShowPhotoFolderAd] should show ad.")
        return true
    }

    private fun refreshAdapter() {
        folderAdapter.refreshAdHeader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return FragmentPhotoFolderBinding.inflate(inflater, container, false).root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupRecyclerView()
        observeFolders()
    }

    private fun showFolderMenu(view: View, folder: Folder) {
        // PopupMenu's gravity constructor exists only from KitKat on, so older devices use the
        // default placement.
        val menu = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            PopupMenu(context, view).apply { }
        } else {
            PopupMenu(context, view, Gravity.RIGHT).apply { }
        }
        menu.inflate(R.menu.folder_menu)
        menu.show()
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_rename -> showRenameDialog(folder)
                R.id.action_delete -> showDeleteConfirm(folder)
            }
            // Returning true marks any item as handled, including ids other than rename and
            // delete.
            true
        }
    }

    override fun onResume() {
        super.onResume()

        // Checked on every resume, so a change in VIP status or remote config changes the ad row
        // without recreating the fragment.
        if (shouldShowAd()) {
            folderAdapter.setAdVisible(true)
            folderRefresher.onResume()
        } else {
            folderAdapter.setAdVisible(false)
        }
        Logger.logWithTag("PHOTO_FOLDER", "onResume")
        if (firstResumeTime == 0L) {
            firstResumeTime = System.currentTimeMillis()
        }
    }


    override fun onPause() {
        super.onPause()

        folderRefresher.onPause()

        Logger.logWithTag("PHOTO_FOLDER", "onPause")
    }

}
