/*
 * Robolectric tests of the shop tab and the purchases behind it. Each test starts
 * VaultMainActivity on a chosen bottom tab and delivers a simulated purchase through the
 * activity's billing object. It then checks the VIP and cloud flags (read through AdUtils,
 * isAdDisabled and PrefsStore) and which layouts the tab shows. The last test swaps WorkManager
 * for an instance built on a same-thread executor and points ApiClient at a local BackendServer.
 * It then follows one purchase-history record from PurchaseHelper into the order database, the
 * queued report work and the server, undoing both swaps in a finally block even when an assertion
 * fails.
 */
package app.cloud.shop

import brariria.calculator.photo.vault.testing.idle
import brariria.calculator.photo.vault.testing.io
import brariria.calculator.photo.vault.testing.waitFor
import brariria.calculator.photo.vault.testing.deliverPurchase
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.common.AdUtils
import app.common.PrefsStore
import app.common.isAdDisabled
import app.vault.network.ApiClient
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.modules.main.VaultMainActivity
import brariria.calculator.photo.vault.modules.orders.OrderDatabaseHolder
import brariria.calculator.photo.vault.modules.orders.OrderUserReportWorker
import brariria.calculator.photo.vault.modules.orders.PurchaseHelper
import com.android.billingclient.api.PurchaseHistoryRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * A getter rather than a stored value, so each read returns the application Robolectric
     * created for the running test.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Runs each task at once on the calling thread; it serves as WorkManager's executor and task
     * executor and as the worker's executors in runWorker.
     */
    private val direct = Executor { it.run() }


    /**
     * Builds and starts a new activity on each call, checks the radio button with the given id,
     * then calls idle() before the tab's views are read; two calls give two separate activities,
     * which the drive test uses as a new session.
     */
    private fun openTab(tab: Int): VaultMainActivity {
        val activity = Robolectric.buildActivity(VaultMainActivity::class.java).setup().get()
        activity.findViewById<RadioGroup>(R.id.radioGroupMain).check(tab)
        idle()
        return activity
    }

    /**
     * Passes the sku to deliverPurchase together with this activity's billing object, then calls
     * idle() so the UI reaction is in place before the caller asserts.
     */
    private fun deliver(activity: VaultMainActivity, sku: String) {
        deliverPurchase(activity.billing, sku)
        idle()
    }

    /**
     * Looks only at the view's own visibility flag, not at its parents; where the parents matter,
     * the drive test uses isShown instead.
     */
    private fun View.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun nonVipHasAdsAndTheShopShowsThePlans() {
        val activity = openTab(R.id.radioShop)
        assertFalse(AdUtils.isVip(app))
        assertFalse(isAdDisabled(app))
        // The current tab's fragment sits in R.id.content; requireView throws if it has no view,
        // which fails the test at this line.
        val shop = activity.supportFragmentManager.findFragmentById(R.id.content)!!.requireView()
        assertTrue(shop.shows(R.id.layoutCloudPurchase))
        assertFalse(shop.shows(R.id.layoutCloudOperation))
        // billing is unavailable here: no plan can be bought
        shop.findViewById<View>(R.id.btnCloudMonth).performClick()
        assertFalse(AdUtils.isCloudEnabled(app))
    }

    @Test
    fun adFreePurchaseMakesVipAndTheVideoPanelFollows() {
        val activity = openTab(R.id.radioVideo)
        val videoTab = activity.supportFragmentManager.findFragmentById(R.id.content)!!.requireView()
        // The video tab's view is taken before the purchase, so the panel checks below prove that
        // the same view switches from layoutMoney to layoutVideoFolder.
        deliver(activity, "ad_free_new")
        assertTrue(AdUtils.isVip(app))
        assertTrue(isAdDisabled(app))
        assertFalse(videoTab.shows(R.id.layoutMoney))
        assertTrue(videoTab.shows(R.id.layoutVideoFolder))
    }

    @Test
    fun driveSubscriptionSwitchesTheShopToItsOperationLayout() {
        // signed in as the code stores it (the sign-in service is absent here)
        PrefsStore.put(app, "email" to "buyer@example.com")
        val activity = openTab(R.id.radioShop)
        deliver(activity, "drive_monthly_new")
        assertTrue(AdUtils.isCloudEnabled(app))
        val shop = activity.supportFragmentManager.findFragmentById(R.id.content)!!.requireView()
        assertTrue(shop.shows(R.id.layoutCloudOperation))
        assertFalse(shop.shows(R.id.layoutCloudPurchase))
        assertEquals("buyer@example.com", shop.findViewById<TextView>(R.id.accountText).text.toString())
        shop.findViewById<Switch>(R.id.switchWifiOnly).performClick()
        // The preference is read with true as the fallback, so false here means the click wrote a
        // value.
        assertFalse(PrefsStore.get(app, "only_wifi", true))

        // a new vault session's Cloud tab keeps the controls, not the plans
        val again = openTab(R.id.radioShop).supportFragmentManager.findFragmentById(R.id.content)!!.requireView()
        assertTrue(again.shows(R.id.layoutCloudOperation))
        assertFalse(again.shows(R.id.layoutCloudPurchase))
        // isShown needs the view and every ancestor to be visible, so this proves the controls are
        // really on screen.
        assertTrue(listOf(R.id.accountText, R.id.switchWifiOnly, R.id.syncContent).all { again.findViewById<View>(it).isShown })
    }

    @Test
    fun purchaseHistoryIsStoredAndReportedToTheServer() {
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        // From here on WorkManager.getInstance returns this instance, which is where the code
        // under test queues its report.
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Port 0 lets the system pick a free port; url() gives the address that ApiClient must
        // use.
        val server = BackendServer.start(0)
        ApiClient.serverUrl = server.url()
        try {
            val email = "buyer@example.com"
            PrefsStore.put(app, "email" to email)
            // A purchase-history record in Play Billing's JSON form; productId becomes the stored
            // sku and purchaseToken is what the server must receive.
            val json = """{"productId":"drive_yearly_new","purchaseTime":1700000000000,"purchaseToken":"tok-hist"}"""
            PurchaseHelper.updateHistoryRecord(listOf(PurchaseHistoryRecord(json, "sig")))
            // stored on its own thread, then the one-shot report is queued (30 s delay, network needed)
            val queued = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("USER_REPORT_ONE_SHOT").get() }
            waitFor("the report work") { queued().isNotEmpty() }
            // single() also fails if more than one work is queued under the name; ENQUEUED shows
            // it has not run yet.
            assertEquals(WorkInfo.State.ENQUEUED, queued().single().state)
            val order = io { OrderDatabaseHolder.getDao().getAll() }.single()
            assertEquals("drive_yearly_new", order.sku)

            // the worker's run sends every stored order under the e-mail
            runWorker(oneShot = true)
            // The server keeps orders by e-mail and then by order id; the record's JSON has no
            // orderId, and the test expects the order under "ORDER_UNKNOWN".
            assertEquals("tok-hist", server.orders[email]!!["ORDER_UNKNOWN"]!!.get("purchase_token").asString)

            // the periodic run reports at most once a day
            runWorker(oneShot = false)
            // "----" is only the fallback for a missing key, so any other value shows the periodic
            // run wrote the report date.
            assertNotEquals("----", PrefsStore.get(app, "last_user_report_date", "----"))
            server.orders.clear()
            // The server was emptied and the date is the same day, so this second periodic run
            // must send nothing.
            runWorker(oneShot = false)
            assertTrue(server.orders.isEmpty())
        } finally {
            server.stop()
            WorkManagerImpl.setDelegate(null)
        }
    }

    private fun runWorker(oneShot: Boolean) {
        // WorkerParameters are built by hand so the worker runs at once with "one_shot" in its
        // input data; the two updater lambdas throw, so any progress or foreground update fails
        // the test.
        val params = WorkerParameters(UUID.randomUUID(), Data.Builder().putBoolean("one_shot", oneShot).build(),
            emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, direct, WorkManagerTaskExecutor(direct),
            WorkerFactory.getDefaultWorkerFactory(), { _, _, _ -> throw UnsupportedOperationException() },
            { _, _, _ -> throw UnsupportedOperationException() })
        // doWork's result is not checked; the assertions after each call read its effects on the
        // server and the preferences.
        io { OrderUserReportWorker(app, params).doWork() }
    }
}
