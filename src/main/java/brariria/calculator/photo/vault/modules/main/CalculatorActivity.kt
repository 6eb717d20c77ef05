/*
 * Calculator entry screen that logs open events, requests ads for non-VIP users and starts a
 * remote config fetch whose listener only logs completion. Each resume stamps ResumeTimer, which
 * VaultMainActivity.onResume reads to measure the time until the vault screen resumes.
 */
package brariria.calculator.photo.vault.modules.main

import android.os.Bundle

import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder

import app.ads.ImageDownloader
import app.ads.NativeAdDispatcher
import app.base.BaseActivity
import app.common.AdManager
import app.common.AdUtils
import app.common.Logger

import io.reactivex.disposables.CompositeDisposable

import java.util.UUID

class CalculatorActivity : BaseActivity() {

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calculator)

        AdManager.logEvent(AppContextHolder.getAppContext(), "CALCULATOR_OPEN", null)
        // A fresh random UUID is sent as the value on every create.
        AdManager.logEvent(AppContextHolder.getAppContext(), "APP_OPEN_TEST", UUID.randomUUID().toString())

        if (!AdUtils.isVip(this)) {
            Logger.log("not vip")
            NativeAdDispatcher.cleanAndRequestAds()
            ImageDownloader.preloadAds()
        }

        // The fetch runs asynchronously; values it activates serve later reads, such as the
        // rate-dialog intervals in VaultMainActivity.
        AppContextHolder.getRemoteConfig().fetchAndActivate().addOnCompleteListener {
            Logger.logWithTag("CalculatorActivity", "firebase remote config fetch finished.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()

        ResumeTimer.resumeTimeMillis = System.currentTimeMillis()
    }
}
