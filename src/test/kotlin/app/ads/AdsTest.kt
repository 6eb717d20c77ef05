/*
 * Robolectric tests that start the app's activities and follow each ad path. They cover the
 * app-open ad on returning to the calculator and its absence after the ad-free purchase, and the
 * interstitial after a photo import and its interval. They also cover the native ad in the folder
 * list header and the house-ad fallback served by a local BackendServer. Each test starts from
 * reset static ad state, advances the paused main looper with idleFor, and uses waitFor for work
 * finished off the main thread.
 */
package app.ads

import app.cloud.shop.BillingManager
import brariria.calculator.photo.vault.testing.deliverPurchase
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.common.getPref
import app.databinding.ViewIds
import app.vault.network.ApiClient
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.ad.AppOpenManager
import brariria.calculator.photo.vault.modules.main.CalculatorActivity
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.modules.photo.picker.PhotoPickerActivity
import brariria.calculator.photo.vault.testing.DeviceMedia
import brariria.calculator.photo.vault.testing.waitFor
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.BackendServer
import java.io.File
import java.time.Duration

/** App-open ad, interstitial after an import, native header of the folder list, house ads under the frequency limit. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Robolectric makes a new application for each test, so this is read each time rather than
     * kept.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** The ads' process-wide state lives in objects; the test host keeps them across tests, a new process would not. */
    @Before
    fun newProcess() {
        // These are private statics, so they are reset by reflection. The field names must match
        // those in the ad classes, or the calls throw and every test fails in setup.
        ReflectionHelpers.setStaticField(InterstitialAdManager::class.java, "lastShowTime", -1L)
        ReflectionHelpers.setStaticField(InterstitialAdManager::class.java, "loadedAd", null)
        ReflectionHelpers.setStaticField(InterstitialAdManager::class.java, "isLoading", false)
        // The lists are cleared in place rather than replaced.
        ReflectionHelpers.getStaticField<MutableList<*>>(NativeAdDispatcher::class.java, "adWrappers").clear()
        ReflectionHelpers.setStaticField(NativeAdDispatcher::class.java, "adUseRequest", null)
        ReflectionHelpers.getStaticField<MutableList<*>>(AdFrequencyController::class.java, "adLoadTimes").clear()
    }

    /**
     * Runs the main-looper tasks that fall due within d while advancing its clock. Duration.ZERO
     * runs only what is due now.
     */
    private fun idle(d: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(d)

    private fun returnToCalculator(calc: ActivityController<CalculatorActivity>) {
        // Pausing and stopping the only activity puts the app in the background, as leaving it
        // would.
        calc.pause().stop()
        idle(Duration.ofSeconds(1)) // the process is in the background once ProcessLifecycleOwner's delay passes
        // Restarting and resuming brings the app back to the foreground, which is when an app-open
        // ad may show.
        calc.restart().resume()
        idle()
    }

    @Test
    fun appOpenAdShowsOnReturnToTheCalculatorButNotForVip() {
        // InitializationProvider runs the androidx.startup initializers. ProcessLifecycleOwner
        // needs them before it can report the background and foreground changes that
        // returnToCalculator relies on.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val calc = Robolectric.buildActivity(CalculatorActivity::class.java).setup()
        idle()
        // AppOpenManager is registered as an activity lifecycle callback on the application.
        // single() fails the test unless exactly one is found in that private list.
        val manager = ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks")
            .filterIsInstance<AppOpenManager>().single()
        val fetched = ReflectionHelpers.getField<Any?>(manager, "appOpenAd")
        assertNotNull(fetched) // the first start fetches one

        returnToCalculator(calc)
        // the show callbacks ran: the dismissed ad was dropped and the next one fetched
        val next = ReflectionHelpers.getField<Any?>(manager, "appOpenAd")
        assertNotNull(next)
        // A different object shows that the shown ad was replaced by a newly fetched one.
        assertNotSame(fetched, next)

        // deliverPurchase feeds the ad-free purchase through BillingManager, as a completed buy
        // would.
        deliverPurchase(BillingManager(calc.get()), "ad_free_new") // the user buys the ad-free item
        idle(Duration.ofSeconds(61)) // past APP_OPEN_INTERVAL_SEC
        returnToCalculator(calc)
        // The same object is still held, so no ad was shown and nothing was refetched.
        assertSame(next, ReflectionHelpers.getField<Any?>(manager, "appOpenAd"))
    }

    @Test
    fun photoImportShowsTheInterstitialOnceWithinItsInterval() {
        val media = DeviceMedia.install()
        val camera = File(app.getExternalFilesDir(null), "DCIM/Camera").apply { mkdirs() }
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, File(camera, "a.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }, 7, "Camera", 1)
        val intent = Intent(app, PhotoPickerActivity::class.java).putExtra("folder_id", "f1")
        val picker = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        idle()
        var shows = 0
        // The callback is replaced so that shows can be counted, and it then forwards to
        // InterstitialShowCallback so the app's own show handling still runs.
        InterstitialAdManager.loadedAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                shows++
                InterstitialShowCallback().onAdShowedFullScreenContent()
            }
        })
        val buckets = picker.findViewById<RecyclerView>(R.id.bucketRecyclerView)
        // Buckets and photos load asynchronously, so each step waits for its list to fill before
        // clicking.
        waitFor { buckets.childCount == 1 }
        buckets.getChildAt(0).performClick()
        waitFor { picker.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 1 }
        picker.findViewById<View>(R.id.btnCheckAll).performClick()
        picker.findViewById<View>(R.id.fabImport).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true } // import finished
        idle()
        // Exactly one show means the import triggered the interstitial once.
        assertEquals(1, shows)

        // within INTERSTITIAL_AD_INTERVAL_SEC the next picker loads no ad
        Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup()
        idle()
        // No loaded ad means the second picker did not request one, because the interval since the
        // last show has not passed.
        assertNull(InterstitialAdManager.loadedAd)
    }

    private fun adHeader(): View {
        // fragment_0 is the tag of the first tab's fragment, which holds the folder grid.
        val tab = Robolectric.buildActivity(VaultMainActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentByTag("fragment_0")!!
        val grid = tab.requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        // The header is the grid's first child once it carries an ad_headline view; it appears
        // only after the ad arrives.
        waitFor { grid.childCount > 0 && grid.getChildAt(0).findViewById<View>(R.id.ad_headline) != null }
        return grid.getChildAt(0)
    }

    @Test
    fun folderListHeaderShowsTheNativeAd() {
        // The calculator is started and idled before the vault screen, as in a normal launch.
        Robolectric.buildActivity(CalculatorActivity::class.java).setup()
        idle()
        val header = adHeader()
        val adView = header.findViewById<ViewGroup>(R.id.ad_room).getChildAt(0) as NativeAdView
        assertEquals("Test Ad", (adView.headlineView as TextView).text.toString())
        val unitId = FirebaseRemoteConfig.getInstance().getString("NATIVE_AD_ID")
        // The body text carries the ad unit id, so this checks that the request used the
        // NATIVE_AD_ID from remote config.
        assertEquals("Ad unit $unitId", header.findViewById<TextView>(R.id.ad_body).text.toString())
    }

    /** Starts the app with one remote-config value changed, once the server's house ads are loaded. */
    private fun withHouseAds(key: String, value: String, block: () -> Unit) {
        val server = BackendServer.start(0)
        // The old address is kept so that finally can restore it. ApiClient.getApi rebuilds its
        // service whenever serverUrl changes, so later tests reach the old address again.
        val serverUrl = ApiClient.serverUrl
        try {
            ApiClient.serverUrl = server.url()
            // The value is written straight into the remote config defaults map, so the app reads
            // the changed value for key.
            ReflectionHelpers.getField<MutableMap<String, String>>(FirebaseRemoteConfig.getInstance(), "defaults")[key] = value
            Robolectric.buildActivity(CalculatorActivity::class.java).setup()
            // Waits until the house-ad JSON fetched from the server has been stored in
            // preferences.
            waitFor { app.getPref("master_ad_json", "").isNotEmpty() }
            block()
        } finally {
            // Restores the address and stops the server even when block fails.
            ApiClient.serverUrl = serverUrl
            server.stop()
        }
    }

    @Test
    fun anInvalidNativeUnitOutsideTheFrequencyLimitRequestsOneAdOnly() = withHouseAds("NATIVE_AD_ID", "invalid") {
        // the folder list asks for an ad: the house-ad fallback is expired outside the limit and isn't announced
        Robolectric.buildActivity(VaultMainActivity::class.java).setup()
        idle()
        // Exactly one wrapper means only the native ad was requested; no second request was made
        // for a house ad.
        assertEquals(1, ReflectionHelpers.getStaticField<MutableList<*>>(NativeAdDispatcher::class.java, "adWrappers").size)
    }

    @Test
    fun whileTheFrequencyLimitHoldsTheHeaderShowsAHouseAdFromTheServer() = withHouseAds("NATIVE_AD_CONTROL_COUNT", "0") {
        val header = adHeader()
        assertEquals("Notes", header.findViewById<TextView>(R.id.ad_headline).text.toString())
        // The click handler sits on the headline's parent, the header's ad container, so the click
        // goes there.
        header.findViewById<View>(R.id.ad_headline).let { (it.parent as View).performClick() }
        // nextStartedActivity returns the intent the click started. Its data must be the store
        // link with the house ad's referrer.
        val store = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("market://details?id=com.example.notes&referrer=house-1", store.dataString)
    }
}
