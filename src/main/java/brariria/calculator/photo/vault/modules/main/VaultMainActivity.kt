/*
 * Main vault screen with four tab fragments switched through a radio group, keeping the shown tab
 * index across recreation. On a fresh create it may run a one-time migration on a background
 * thread. The migration copies folders and photo records from the DatabaseProvider DAOs into the
 * DatabaseHolder DAOs and moves photo files into the encrypted photo directory, reporting progress
 * to a dialog on the main thread. Red dots on the video and settings tabs come from preferences
 * and the recovery email, and a broadcast refreshes them. On back, the screen decides whether to
 * show a rate dialog.
 */
package brariria.calculator.photo.vault.modules.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.widget.RadioGroup

import com.google.firebase.analytics.FirebaseAnalytics

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.database.DatabaseHolder
import brariria.calculator.photo.vault.database.DatabaseProvider
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.widget.DotRadioButton

import app.base.BaseActivity
import app.base.UuidFragment
import app.cloud.shop.BillingManager
import app.cloud.shop.CloudShopFragment
import app.common.AdManager
import app.common.AdUtils
import app.common.AnalyticsEvents
import app.common.DeviceInfo
import app.common.FileUtils
import app.common.KeyboardUtils
import app.common.Logger
import app.common.PrefsStore
import app.databinding.ViewIds
import app.folder.ui.PhotoFolderFragment
import app.rate.RateDialog
import vault.premium.SettingsFragment
import app.video.folder.VideoFolderFragment

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

class VaultMainActivity : BaseActivity() {

    /**
     * Cache of the tab fragments, indexed 0 photo, 1 video, 2 shop, 3 settings; showFragment fills
     * a null slot.
     */
    private val fragments = arrayOfNulls<UuidFragment>(4)
    val billing: BillingManager by lazy { BillingManager(this) }

    /**
     * Index of the shown tab, -1 until the first showFragment; it is saved with the instance state
     * and decides between add and replace.
     */
    private var currentIndex = -1
    /**
     * Registered in onCreate and unregistered in onDestroy; each matching broadcast recomputes
     * both red dots.
     */
    private val redDotReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "action_red_dot_changed" -> updateRedDots()
            }
        }
    }

    /**
     * Does nothing under scoped storage. It emits integer progress percentages and completes once
     * leftovers are moved. is_migrate_done is written only on completion, so after an error
     * checkMigration tries again on the next fresh create.
     */
    private fun startMigration(context: Context) {
        if (DeviceInfo.isScopedStorage()) return
        AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateStartEvent)
        DatabaseProvider.init(applicationContext)
        val dialog = UpgradeProgressDialog()
        dialog.show(supportFragmentManager, "MigrateDialogFragment")
        val observable = Flowable.create<Int>({
            DatabaseHolder.folderDao
            // Folders without a folderId, or whose folderId already matches a folder by name in
            // the target DAO, are skipped. Each copy is inserted with id set to 0, and a failing
            // folder only logs an analytics event.
            DatabaseProvider.getFolderDao().getAll().forEach { folder ->
                try {
                    folder.id = 0
                    folder.folderId ?: return@forEach
                    if (DatabaseHolder.folderDao.getFoldersByName(folder.folderId!!).isNotEmpty()) {
                        Logger.log("exist folder id ignore")
                        return@forEach
                    }

                    DatabaseHolder.folderDao.insert(folder)
                } catch (e: Exception) {
                    AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateExceptionEvent)
                }
            }

            val list = DatabaseProvider.getPhotoDao().getAllPhotos()

            // Only entries with deleted == 0 and a path have their file moved; the others are
            // still inserted with order reset to 0. If copying throws, the insert is skipped for
            // that entry but progress is still emitted.
            list.forEachIndexed { index, photo ->
                try {
                    if (photo.deleted == 0 && photo.destPhotoPath != null) {
                        val originFile = File(photo.destPhotoPath!!)
                        // 源文件不可读时跳过该条目，也不上报进度
                        if (!originFile.exists() || !originFile.canRead()) return@forEachIndexed
                        // Only the last path segment is kept, so /a/b/IMG_1.jpg lands as IMG_1.jpg
                        // in the encrypted photo directory, overwriting any same-named file there.
                        val vaultFile = File(photo.destPhotoPath!!.split('/').last())
                        val target = File(FileUtils.getPhotoEncryptDir(context), vaultFile.name)
                        File(photo.destPhotoPath!!).copyTo(target, true)
                        Logger.logWithTag(
                            "migrate",
                            "from ${photo.destPhotoPath} to ${target.absoluteFile}"
                        )
                        // The record takes the new path before insert, and the source is deleted
                        // only after the copy succeeded.
                        photo.destPhotoPath = target.absolutePath
                        originFile.delete()
                    }
                    photo.order = 0
                    DatabaseHolder.photoDao.insert(photo)
                } catch (e: Exception) {
                    AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateExceptionEvent)
                }

                // Integer percent of entries processed: with 3 entries this emits 33, 66 and 100,
                // unless an entry returns early above.
                it.onNext((index + 1) * 100 / list.size)
            }

            // Whatever remains in the old encrypt directory goes to the recycler photo directory
            // before completion.
            moveLeftoversToRecycler()

            it.onComplete()
        }, BackpressureStrategy.BUFFER)
        // The work runs on the io scheduler, and each progress value reaches the dialog on the
        // main thread.
        val disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog.updateProgress(it)
            }, { error ->
                Logger.logErrorWithTag("migrate", error)
                Logger.logWithTag("migrate", "$error")
                AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateExceptionEvent)
                // On error the dialog is closed, leftovers are still moved to the recycler, and a
                // recycler_find toast is shown.
                try {
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
                moveLeftoversToRecycler()
                KeyboardUtils.showToast(this, R.string.recycler_find)
            }, {
                // Set only after every entry was processed, so checkMigration skips the migration
                // from then on.
                PrefsStore.put(this, "is_migrate_done" to true)
                try {
                    dialog.dismissAllowingStateLoss()
                } catch (e: Exception) {
                }
            })

        disposable.addTo(CompositeDisposable())
    }

    /**
     * Moves each file from the encrypt directory into the recycler photo directory by copy then
     * delete, overwriting same names. A null listing does nothing, and a file whose copy throws is
     * logged and left in place.
     */
    private fun moveLeftoversToRecycler() {
        FileUtils.getEncryptDir().listFiles()?.forEach { file ->
            try {
                val target =
                    FileUtils.childFile(FileUtils.getRecyclerPhotoDir(applicationContext), file.name)
                file.copyTo(target, true)

                file.delete()
            } catch (e: Exception) {
                AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateExceptionEvent)
            }
        }
    }

    private fun showFragment(index: Int) {
        // Out-of-range indexes fall back to the photo tab, so -1 or 5 shows index 0.
        val index = if (index < 0 || index > 3) 0 else index
        val tag = "fragment_$index"
        var add = false
        val tr = supportFragmentManager.beginTransaction()
        // After recreation the fragment manager may already hold a restored fragment under this
        // tag; reusing it keeps a single instance per tab.
        if (fragments[index] == null) {
            val f = supportFragmentManager.findFragmentByTag(tag) as UuidFragment?
            if (f == null)
                fragments[index] = when (index) {
                    0 -> PhotoFolderFragment()
                    1 -> VideoFolderFragment()
                    2 -> CloudShopFragment()
                    3 -> SettingsFragment()
                    else -> throw IllegalArgumentException("invalid index $index")
                }
            else {
                add = true
                fragments[index] = f
            }
        } else {
            add = true
        }
        // add is used only for a newly created fragment when no tab has been shown yet; otherwise
        // replace swaps whatever is in R.id.content.
        if (add || currentIndex != -1) {
            tr.replace(R.id.content, fragments[index]!!, tag)
        } else {
            tr.add(R.id.content, fragments[index]!!, tag)
        }
        tr.commit()
        currentIndex = index
    }

    /**
     * True only when all four gates pass: not yet rated, and at least FIRST_RATE_INTERVAL_HOUR
     * since first_run_time_ex. At least LAST_RATE_INTERVAL_HOUR must also have passed since
     * last_rate_shown_time, and photos must have been imported.
     */
    private fun shouldShowRateDialog(): Boolean {
        val isRated = PrefsStore.get(AppContextHolder.getAppContext(), "is_rated", false)
        if (isRated) {
            Logger.logWithTag("VaultMainActivity", "[shouldShowRateDialog] already rate, return")
            return false
        }
        val firstRunTime = PrefsStore.get(AppContextHolder.getAppContext(), "first_run_time_ex", 0L)
        // Remote hours become milliseconds, so 24 becomes 86,400,000. A missing first_run_time_ex
        // reads as 0, which makes the elapsed time the whole epoch time, so this gate passes.
        val firstRateInterval = AppContextHolder.getRemoteConfig().getLong("FIRST_RATE_INTERVAL_HOUR") * 60 * 60 * 1000
        if (System.currentTimeMillis() - firstRunTime < firstRateInterval) {
            Logger.logWithTag(
                "VaultMainActivity",
                "[shouldShowRateDialog] first run interval, return<${(System.currentTimeMillis() - firstRunTime) / (60 * 60 * 1000)}> <${firstRateInterval / (60 * 60 * 1000)}>"
            )
            return false
        }

        val lastShownTime = PrefsStore.get(AppContextHolder.getAppContext(), "last_rate_shown_time", 0L)
        val lastRateInterval = AppContextHolder.getRemoteConfig().getLong("LAST_RATE_INTERVAL_HOUR") * 60 * 60 * 1000
        if (System.currentTimeMillis() - lastShownTime < lastRateInterval) {
            Logger.logWithTag(
                "VaultMainActivity",
                "[shouldShowRateDialog] last run interval, return <${(System.currentTimeMillis() - lastShownTime) / (60 * 60 * 1000)}> <${lastRateInterval / (60 * 60 * 1000)}>"
            )
            return false
        }

        if (!PrefsStore.get(this, "photo_imported", false)) {
            Logger.logWithTag("VaultMainActivity", "[shouldShowRateDialog] photo not imported, return")
            return false
        }

        Logger.logWithTag("VaultMainActivity", "[shouldShowRateDialog] show rate")

        return true
    }

    /**
     * Migration starts only when it is not done yet, storage is not scoped and the old photo
     * database file exists. A missing file is logged but not marked done, so it is checked again
     * on the next create.
     */
    private fun checkMigration() {
        if (PrefsStore.get(this, "is_migrate_done", false)) return
        if (DeviceInfo.isScopedStorage()) return
        if (!FileUtils.getPhotoDbFile().exists()) {
            AdManager.logEvent(applicationContext, AnalyticsEvents.accessor.migrateNoDatabaseEvent)
            return
        }

        startMigration(applicationContext)
    }

    override fun onBackPressed() {
        // Checking the photo radio fires the change listener, which shows tab 0; back from tab 0
        // then shows the rate dialog or leaves.
        if (currentIndex != 0) {
            findViewById<RadioGroup>(ViewIds.radioGroupMain).check(R.id.radioPhoto)
        } else if (shouldShowRateDialog()) {
            RateDialog(this).show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vault_main)
        PrefsStore.put(this, "last_app_open_id" to UUID.randomUUID().toString())

        // No saved state, or a saved -1, opens the photo tab.
        val index = savedInstanceState?.getInt("index") ?: -1
        Logger.logWithTag("tag", "saved Index $index")

        if (index == -1) {
            showFragment(0)
        } else {
            showFragment(index)
        }

        findViewById<RadioGroup>(ViewIds.radioGroupMain).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.radioPhoto -> showFragment(0)
                // Opening the video or settings tab clears that tab's red-dot preference and hides
                // its dot at once.
                R.id.radioVideo -> {
                    showFragment(1)
                    PrefsStore.put(this, "red_show_video" to false)
                    findViewById<DotRadioButton>(ViewIds.radioVideo).dotVisible = false
                }
                R.id.radioShop -> showFragment(2)
                R.id.radioSettings -> {
                    showFragment(3)
                    // 进入“设置”后，清除入口处的红点
                    PrefsStore.put(this, "red_show_settings" to false)
                    findViewById<DotRadioButton>(ViewIds.radioSettings).dotVisible = false
                }
            }
        }
        // Runs on every fresh create until is_migrate_done is set; a recreated activity leaves a
        // running migration alone.
        if (savedInstanceState == null) checkMigration()

        billing.startConnection()

        AdUtils.startBackup()

        // The dots are computed once now and again on each action_red_dot_changed broadcast.
        registerReceiver(redDotReceiver, IntentFilter("action_red_dot_changed"))
        updateRedDots()

        AdManager.logEvent(AppContextHolder.getAppContext(), "VAULT_MAIN_OPEN", null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", currentIndex)
    }

    override fun onResume() {
        super.onResume()

        // A nonzero stamp means CalculatorActivity resumed since the last measurement; the elapsed
        // time is logged once and the stamp is zeroed. With a stamp of 1,000 ms and a current time
        // of 4,500 ms, it logs 3,500.
        if (ResumeTimer.resumeTimeMillis != 0L) {
            FirebaseAnalytics.getInstance(applicationContext)
                .logEvent(AnalyticsEvents.accessor.enterVaultTimeEvent, Bundle().apply {
                    putLong("time", System.currentTimeMillis() - ResumeTimer.resumeTimeMillis)
                })

            ResumeTimer.resumeTimeMillis = 0
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        billing.endConnection()
        try {
            unregisterReceiver(redDotReceiver)
        } catch (_: Exception) { }
    }

    /**
     * The settings dot shows when its preference is set or when no recovery email is stored, so it
     * can reappear after the tab cleared it.
     */
    private fun updateRedDots() {
        val showVideo = PrefsStore.get(this, "red_show_video", false)
        val showSettings = PrefsStore.get(this, "red_show_settings", false)

        // 恢复邮箱未设置时，在“设置”入口处显示红点
        val recoveryEmailEmpty = RecoveryEmailStore.loadRecoveryEmail().let { TextUtils.isEmpty(it) }

        findViewById<DotRadioButton>(ViewIds.radioVideo).dotVisible = showVideo
        findViewById<DotRadioButton>(ViewIds.radioSettings).dotVisible = showSettings || recoveryEmailEmpty
    }
}
