/*
 * Shows the video vault's folder grid together with the premium, voucher and reward panels around
 * it. When the activity is created, setupViews wires the grid and buttons, loadFolders starts
 * observing the folder table, a local broadcast receiver is registered, and the voucher and
 * purchase checks run; onDestroyView unregisters the receiver. Folder lists flow from LiveData
 * into the adapter, and each folder id gets one video observer, tracked in observedFolderIds.
 * Panel visibility is read from PrefsStore flags, and database work for the default folder,
 * deletion and renaming runs on the io scheduler through RxJava.
 */
package app.video.folder

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ViewIds
import app.base.UuidFragment
import app.cloud.shop.BillingManager
import app.common.AdManager
import app.common.AdUtils
import app.common.AnalyticsEvents
import app.common.DialogHelper
import app.common.FileUtils
import app.common.Logger
import app.common.PrefsStore
import app.common.ProgressDialogFragment
import app.common.fadeIn
import app.common.fadeOut
import app.common.hide
import app.common.show
import app.common.showKeyboard
import app.common.showToast
import app.vault.network.ApiClient
import app.voucher.VoucherKeys
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.VideoFolder
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.widget.BlackCoverView
import brariria.calculator.photo.vault.widget.CircleProgressView
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.HashSet
import java.util.Locale

class VideoFolderFragment : UuidFragment() {
    // Constants
    companion object {
        /**
         * The same string is used to register the receiver and to match in onReceive, so only
         * local broadcasts carrying this action reach the fragment.
         */
        private const val ACTION_ORDER_STATE_CHANGED = "action_order_state_changed"
    }

    private val adapter = VideoFolderAdapter()
    /**
     * Folder ids that already have a video observer; ids are only ever added, so a folder that
     * appears again in a later list emission is not observed twice.
     */
    private val observedFolderIds = HashSet<String>()

    // Delegates
    private val vaultViewModel: BillingManager by lazy {
        (activity as VaultMainActivity).billing
    }

    // Broadcast Receiver
    private val orderStateReceiver = object : BroadcastReceiver() {
        // Any other action, or a null intent, falls through to the empty branch and changes
        // nothing.
        override fun onReceive(context: Context?, intent: Intent?) = when (intent?.action) {
            // Passing true selects the purchased branch, which fades the money panel out and the
            // folder list in.
            ACTION_ORDER_STATE_CHANGED -> { updatePremiumLayout(true); Logger.log("ACTION_ORDER_STATE_CHANGED") }
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_folder, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        loadFolders()
        // Registered here and unregistered in onDestroyView, so broadcasts are only handled while
        // the view exists.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(orderStateReceiver, IntentFilter(ACTION_ORDER_STATE_CHANGED))
        checkVoucher()
        requestDataIfStale()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(orderStateReceiver)
    }

    private fun setupViews() {
        // Runs with the default false, so the panels are switched with show and hide rather than
        // animated.
        updatePremiumLayout()
        
        // Setup RecyclerView
        view!!.findViewById<RecyclerView>(ViewIds.recyclerView).apply {
            adapter = this@VideoFolderFragment.adapter
            layoutManager = GridLayoutManager(context, 2)
        }
        
        // Setup button listeners
        view!!.findViewById<ImageView>(ViewIds.btnAddVideoFolder).setOnClickListener { onAddFolderClick(it) }
        // The adapter hands back the clicked view, whose tag must hold its VideoFolder for
        // onFolderItemClick.
        adapter.setClickListener { onFolderItemClick(it) }
        view!!.findViewById<CardView>(ViewIds.btnPremium).setOnClickListener { onPremiumClick(it) }
        
        // Setup reward button
        updateRewardButton()
        view!!.findViewById<RelativeLayout>(ViewIds.btnRewardVideo).setOnClickListener { onRewardClick(it) }
        view!!.findViewById<TextView>(ViewIds.btnRefresh).setOnClickListener { onRefreshClick(it) }
        view!!.findViewById<TextView>(ViewIds.btnBuy).setOnClickListener { onBuyClick(it) }
    }

    private fun onAddFolderClick(view: View) {
        AddFolderDialog().show(childFragmentManager, "CreateVideoFolderFragmentDialog")
    }

    private fun onFolderItemClick(view: View) {
        // Any tag other than a VideoFolder makes this cast throw.
        showFolderMenu(view, view.tag as VideoFolder)
    }

    private fun onRewardClick(view: View) {
    }

    private fun onRefreshClick(view: View) {
    }

    private fun onPremiumClick(view: View) {
        // Only the premium card logs the analytics event; the buy button starts the same purchase
        // without logging.
        AdManager.logEvent(context!!, AnalyticsEvents.accessor.vipMainClickedEvent)
        vaultViewModel.purchaseVip()
    }

    private fun onBuyClick(view: View) {
        vaultViewModel.purchaseVip()
    }

    private fun updatePremiumLayout(isPurchased: Boolean = false) {
        val context = context ?: return
        // With the feature disabled nothing below runs, so the voucher panel and black cover keep
        // their layout state.
        if (!AdUtils.isFeatureEnabled(context)) return

        if (isPurchased) {
            view?.findViewById<RelativeLayout>(ViewIds.layoutMoney)?.fadeOut()
            view?.findViewById<LinearLayout>(ViewIds.layoutVideoFolder)?.fadeIn()
            view?.findViewById<ImageView>(ViewIds.btnAddVideoFolder)?.fadeIn()
        } else {
            view?.findViewById<RelativeLayout>(ViewIds.layoutMoney)?.hide()
            view?.findViewById<LinearLayout>(ViewIds.layoutVideoFolder)?.show()
            view?.findViewById<ImageView>(ViewIds.btnAddVideoFolder)?.show()
        }

        // For non-VIP users the two voucher flags decide the panel: expired shows the panel, the
        // black cover and hides the add button; value-add alone shows the panel with the cover
        // hidden; neither hides both.
        if (!AdUtils.isVip(context)) {
            val voucherReset = PrefsStore.get(context, "video_voucher_expired", false)
            val voucherLogic = PrefsStore.get(context, "video_value_add_show", false)
            if (voucherReset || voucherLogic) {
                view?.findViewById<CardView>(ViewIds.layoutVoucherValidation)?.show()
                refreshCountdownProgress()
                if (voucherReset) {
                    Logger.log("show black cover")
                    view?.findViewById<BlackCoverView>(ViewIds.blackCover)?.show()
                    // This runs after the purchased or default branch above, so it hides the add
                    // button even when that branch showed it.
                    view?.findViewById<ImageView>(ViewIds.btnAddVideoFolder)?.hide()
                } else view?.findViewById<BlackCoverView>(ViewIds.blackCover)?.hide()
            } else {
                view?.findViewById<CardView>(ViewIds.layoutVoucherValidation)?.hide()
                view?.findViewById<View>(ViewIds.blackCover)!!.hide()
            }
        } else {
            view?.findViewById<BlackCoverView>(ViewIds.blackCover)?.hide()
            view?.findViewById<CardView>(ViewIds.layoutVoucherValidation)?.hide()
        }
    }

    private fun loadFolders() {
        // Tied to the view, so a recreated view does not add a second observer.
        DatabaseHolder.videoFolderDao.getFoldersLiveData().observe(
            viewLifecycleOwner,
            { folders ->
                adapter.setFolders(folders)
                // Only an empty list triggers the default folder; a null list skips both this and
                // the per-folder loading.
                if (folders?.size == 0) createDefaultFolderIfNeeded()
                // Called on every emission; loadVideosForFolder drops ids already observed.
                folders?.forEach { loadVideosForFolder(it.folderId) }
            }
        )
    }

    private fun loadVideosForFolder(folderId: String?) {
        // Null or empty ids are skipped, and each id gets exactly one observer.
        if (folderId.isNullOrEmpty() || observedFolderIds.contains(folderId)) return
        observedFolderIds.add(folderId)
        // The fragment itself is the lifecycle owner, so this observer lives until the fragment is
        // destroyed rather than its view.
        DatabaseHolder.videoDao.getVideosLiveData(folderId).observe(
            this,
            { videos -> videos?.let { adapter.setVideosForFolder(folderId!!, videos) } }
        )
    }

    private fun showFolderMenu(anchor: View, folder: VideoFolder) {
        // The constructor with gravity was added in KitKat, so older devices use the two-argument
        // form.
        val popup = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            PopupMenu(context, anchor)
        else
            PopupMenu(context, anchor, Gravity.RIGHT)
        popup.inflate(R.menu.folder_menu)
        popup.show()
        popup.setOnMenuItemClickListener { item -> onFolderMenuItemClick(folder, item) }
    }

    private fun onFolderMenuItemClick(folder: VideoFolder, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_rename -> showRenameDialog(folder)
            R.id.action_delete -> showDeleteFolderDialog(folder)
        }
        // Every item, recognised or not, is reported as handled.
        return true
    }

    private fun createDefaultFolderIfNeeded() {
        // Without a context the flag counts as not set, so creation is attempted.
        val created = context?.let { PrefsStore.get(it, "default_video_folder_created", false) } ?: false
        if (created) return
        
        // The insert runs on the io scheduler and the result is handled on the main thread.
        Single.create<Int> { emitter -> insertDefaultFolder(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, error -> markDefaultFolderCreated(result, error) }
    }

    private fun insertDefaultFolder(emitter: SingleEmitter<Int>) {
        val folder = VideoFolder(getString(R.string.default_album), "video_default_folder", 0, System.currentTimeMillis())
        DatabaseHolder.videoFolderDao.insert(folder)
        // The emitted 0 is what markDefaultFolderCreated checks; an exception from the insert
        // arrives as an error instead.
        emitter.onSuccess(0)
    }

    private fun markDefaultFolderCreated(result: Int?, error: Throwable?) {
        // The flag is stored only on success, so a failed insert is retried on the next empty
        // list.
        if (result == 0 && error == null)
            context?.let { PrefsStore.put(it, "default_video_folder_created" to true) }
    }

    private fun refreshCountdownProgress() {
        val appContext = context?.applicationContext ?: return
        // Both values default to 1000, so missing prefs give a full ratio of 1.0; a left time of
        // -50 is clamped to 0, and 50 of 200 gives 0.25.
        var leftTime = PrefsStore.get(appContext, "video_left_time", 1000L)
        if (leftTime < 0) leftTime = 0
        val totalTime = PrefsStore.get(appContext, "video_total_time", 1000L)
        val ratio = (leftTime * 1.0f) / totalTime
        Logger.log("left ratio: $ratio  ${leftTime}/${totalTime}")
        (view?.findViewById<CircleProgressView>(ViewIds.progressView))?.setProgress(ratio)
    }

    private fun checkVoucher() {
        if (context == null) return
        val appContext = context!!.applicationContext
        val voucherId = PrefsStore.get(appContext, "video_voucher_id", "")
        // With no stored voucher id there is nothing to verify and no request is sent.
        if (voucherId.isEmpty()) return
        val expired = PrefsStore.get(appContext, "video_voucher_expired", false)
        // An expired voucher is never checked again.
        if (expired) {
            Logger.log("no need check, expired already.")
            return
        }

        val params = HashMap<String, String>()
        params["voucher_id"] = voucherId
        // Results are delivered on the main thread; on error the throwable is logged and the
        // progress ring is left as it was.
        ApiClient.getApi().verifyVoucher(params).observeOn(AndroidSchedulers.mainThread())
            .subscribe { stub, error: Throwable? ->
                if (error != null) {
                    Logger.logThrowable(error); return@subscribe
                }
                if (stub != null) stub.value()
                refreshCountdownProgress()
            }
    }

    private fun requestDataIfStale() {
        // VIP users never trigger the purchase query.
        if (AdUtils.isVip(context)) return
        val lastQueryTime = PrefsStore.get(context!!, "last_query_time", 0L)
        // 24 * 3600 * 1000 is 86,400,000 ms, one day; a never-stored time of 0 always passes this
        // check.
        if (System.currentTimeMillis() - lastQueryTime < 24 * 3600 * 1000) {
            Logger.log("query too short")
            return
        }
        vaultViewModel.queryInAppPurchases()
    }

    private fun updateRewardButton() {
        // Once a voucher id is stored the reward layout is left in whatever state it already has.
        if (PrefsStore.get(context!!, "video_voucher_id", "").isNotEmpty()) {
            Logger.log("voucher is used, so no needs logic")
            return
        }
        // The default of -1 hides the reward layout when the key is missing, and 0 hides it too.
        val initialValue = PrefsStore.get(context!!, VoucherKeys.videoVoucherAdCount, -1)
        if (initialValue <= 0) {
            (view?.findViewById<CardView>(ViewIds.rewardLayout))?.hide()
            return
        }
        (view?.findViewById<CardView>(ViewIds.rewardLayout))?.show()
        // When no count is stored yet, the initial ad count is shown.
        val value = PrefsStore.get(context!!, "voucher_count_left", initialValue)
        val text = String.format(Locale.getDefault(), getString(R.string.watch_reward), value)
        view?.findViewById<TextView>(ViewIds.voucherLabel)!!.text = text
    }

    private fun showDeleteFolderDialog(folder: VideoFolder) {
        val appContext = context?.applicationContext ?: return
        // The application context is handed on to the background file moves.
        val onClickListener = View.OnClickListener { startFolderDeletion(folder, appContext, it) }
        DialogHelper.showAlertDialog(context!!, getString(R.string.delete_folder), 
            getString(R.string.delete_folder_desc), getString(R.string.delete), 
            getString(R.string.cancel), onClickListener)
    }

    private fun startFolderDeletion(folder: VideoFolder, appContext: Context, view: View) {
        // The dialog is shown before the work starts and dismissed in onFolderDeleted.
        val progressDialog = DialogHelper.showProgressDialog(fragmentManager!!, getString(R.string.deleting_folder))
        // subscribeOn puts the deletion on io and observeOn delivers the callback on the main
        // thread, whatever their order in the chain.
        Single.create<Boolean> { emitter -> deleteFolderAndFiles(folder, appContext, emitter) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { success, error -> onFolderDeleted(progressDialog, success, error) }
    }

    private fun deleteFolderAndFiles(folder: VideoFolder, appContext: Context, emitter: SingleEmitter<Boolean>) {
        val videos = DatabaseHolder.videoDao.getVideosByFolder(folder.folderId)
        // Videos are moved before the folder row is deleted; an exception in a move ends the
        // Single with an error, leaving the folder row in place.
        videos.forEach { FileUtils.moveVideoToRecycler(appContext, it) }
        DatabaseHolder.videoFolderDao.deleteFolder(folder)
        emitter.onSuccess(true)
    }

    private fun onFolderDeleted(progressDialog: ProgressDialogFragment, success: Boolean?, error: Throwable?) {
        // Backup starts on both success and failure.
        AdUtils.startBackup()
        // The progress dialog is dismissed whether deletion succeeded or failed; a failure is told.
        progressDialog.dismiss()
        // Only an error shows the toast; the success value is not inspected.
        if (error != null) context?.showToast(R.string.delete_failed)
    }

    private fun showRenameDialog(folder: VideoFolder) {
        val dialog = Dialog(context!!, R.style.ThemeDialog)
        dialog.setContentView(R.layout.dialog_rename)

        val folderNameInput = dialog.findViewById<EditText>(R.id.edit_folder_name)
        folderNameInput.setText(folder.folderName)
        // Places the caret at the end of the name, or at 0 when the name is null.
        folderNameInput.setSelection(folder.folderName?.length ?: 0)

        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener{ dialog.dismiss() }
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
            // An empty name is ignored and the dialog stays open.
            if (folderNameInput.text.toString().isEmpty()) return@setOnClickListener
            dialog.dismiss()
            // The name is written to the same folder object and saved on the io thread after the
            // dialog closes.
            Flowable.just(0).observeOn(Schedulers.io())
                .subscribe { folder.folderName = folderNameInput.text.toString(); DatabaseHolder.videoFolderDao.updateFolders(folder) }
        }
        // The keyboard is requested 100 ms later so the dialog has been shown by then.
        folderNameInput.postDelayed({ showKeyboard(folderNameInput) }, 100)
        dialog.show()
    }

    private fun showKeyboard(editText: EditText) {
        editText.showKeyboard()
    }
}
