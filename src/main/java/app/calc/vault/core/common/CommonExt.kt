package app.calc.vault.core.common

import android.app.Activity
import android.content.Context
import android.view.View
import app.ads.InterstitialAdManager
import app.common.gone
import app.common.invisible
import app.common.show
import app.common.showToast
import app.common.showToastText

// Call forms used by the video screens; each delegates to the app/common function of the same job.

fun goneView(view: View) = view.gone()

fun hideView(view: View) = view.invisible()

fun showView(view: View) = view.show()

fun Activity.showInterstitialAd() = InterstitialAdManager.showAd(this)

fun Context.toast(text: String) = showToastText(text)

fun Context.toastRes(resId: Int) = showToast(resId)
