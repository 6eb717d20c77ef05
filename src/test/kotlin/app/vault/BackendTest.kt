package app.vault

import app.common.DeviceInfo
import app.vault.drive.DriveFile
import app.vault.drive.DriveFolder
import app.vault.drive.SyncRequest
import app.vault.drive.UploadRequest
import app.vault.drive.api
import app.vault.drive.encryptField
import app.vault.drive.getBodyOrNull
import app.vault.network.ApiClient
import app.vault.network.getApi
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.orders.OrderBean
import brariria.calculator.photo.vault.modules.orders.OrderSync
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.BackendServer

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    private lateinit var server: BackendServer
    private val email = "owner+vault@example.com"

    @Before
    fun start() {
        server = BackendServer.start(0)
        ApiClient.serverUrl = server.url()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun orderReportIsRecordedUnderTheDecodedAccount() {
        val orders = OrderSync(email, "pkg", listOf(OrderBean("GPA.1", "ad_free", "tok", 5L)))
        val reply = getApi().submitOrders(encryptField(email), orders).execute().body()!!
        assertEquals(0, reply.ret)
        assertEquals("ad_free", server.orders[email]!!["GPA.1"]!!.get("product_id").asString)
    }

    @Test
    fun driveUploadThenFetchThenDelete() {
        val file = DriveFile("$email/a", "Camera", "/src/a.jpg", "/enc/a", "a.jpg", "f1", "url")
        val upload = UploadRequest(email, file, DriveFolder("f1", "Main"))
        assertEquals(0, getBodyOrNull(api.syncUpload(encryptField(email), upload))!!.ret)
        val fetched = api.fetchDriveFiles(encryptField(email), mapOf("account" to email)).getBodyOrNull()!!
        assertEquals(listOf(file), fetched.driveFiles)
        assertEquals("Main", fetched.driveFolders!![0].folderName)
        val sync = SyncRequest(email, emptyList(), emptyList(), listOf(file.blobName, "unknown"))
        assertEquals(listOf(file.blobName), getBodyOrNull(api.syncOperations(encryptField(email), sync))!!.serverDeletedList)
        assertTrue(api.fetchDriveFiles(encryptField(email), mapOf("account" to email)).getBodyOrNull()!!.driveFiles!!.isEmpty())
    }

    @Test
    fun recoveryMailCarriesStoredEmailAndPin() {
        RecoveryEmailStore.saveRecoveryEmail(email)
        DeviceInfo.savePassword("4821")
        val request = ApiClient.buildRecoveryRequest(RuntimeEnvironment.getApplication())
        assertEquals(0, ApiClient.getApi().requestRecoveryPassword(request).blockingGet().ret)
        assertEquals(email, server.outbox.single().get("to").asString)
        assertTrue(server.outbox.single().get("text").asString.contains("4821"))
    }

    @Test
    fun failedCallGivesNull() {
        server.stop()
        assertNull(getBodyOrNull(api.syncUpload(encryptField(email), UploadRequest(email, DriveFile(null, null, null, null, null, null, null), DriveFolder(null, null)))))
    }
}
