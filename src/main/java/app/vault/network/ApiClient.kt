package app.vault.network

import android.content.Context
import app.common.DeviceInfo
import app.common.PrefsStore
import app.common.getDeviceId as appDeviceId // Context.getDeviceId() (API 34) shadows the extension
import app.vault.drive.DriveFilesResponse
import app.vault.drive.SyncRequest
import app.vault.drive.SyncResponse
import app.vault.drive.UploadRequest
import brariria.calculator.photo.vault.app.AppContextHolder
import brariria.calculator.photo.vault.modules.forget.RecoveryEmailStore
import brariria.calculator.photo.vault.modules.orders.OrderSync
import com.google.gson.annotations.SerializedName
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The app's own server. `{email}` is the account e-mail as encryptField gives it. */
interface VaultApi {
    @POST("password/recovery")
    fun requestRecoveryPassword(@Body request: PasswordRecoveryRequest): Single<ApiResponse>

    @POST("voucher/verify")
    fun verifyVoucher(@Body params: Map<String, String>): Single<VoucherState>

    @POST("orders/{email}")
    fun submitOrders(@Path("email") email: String, @Body orders: OrderSync): Call<ApiResponse>

    @POST("drive/{email}/upload")
    fun syncUpload(@Path("email") email: String, @Body request: UploadRequest): Call<ApiResponse>

    @POST("drive/{email}/sync")
    fun syncOperations(@Path("email") email: String, @Body request: SyncRequest): Call<SyncResponse>

    @POST("drive/{email}/files")
    fun fetchDriveFiles(@Path("email") email: String, @Body params: Map<String, String>): Call<DriveFilesResponse>
}

object ApiClient {
    /** The server address. */
    @JvmStatic
    var serverUrl = "http://127.0.0.1:8765/"

    private var service: VaultApi? = null
    private var serviceUrl = ""

    /** One service, rebuilt when serverUrl changes; Rx calls run on the io scheduler. */
    @Synchronized
    fun getApi(): VaultApi {
        if (service == null || serviceUrl != serverUrl) {
            serviceUrl = serverUrl
            service = Retrofit.Builder().baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build().create(VaultApi::class.java)
        }
        return service!!
    }

    /** Reads files and preferences: call it off the main thread. */
    fun buildRecoveryRequest(context: Context) = PasswordRecoveryRequest(
        RecoveryEmailStore.loadRecoveryEmail(),
        DeviceInfo.findPinByHash(DeviceInfo.getSavedPassword()),
        context.appDeviceId(),
    )
}

data class ApiResponse(val ret: Int, val message: String?)

data class PasswordRecoveryRequest(
    @SerializedName("email") val email: String,
    @SerializedName("password") val password: String,
    @SerializedName("device_id") val deviceId: String,
)

/** verifyVoucher's reply: the voucher's time left and in total (ms), and whether it has run out. */
data class VoucherState(
    val ret: Int,
    val message: String?,
    @SerializedName("left_time") val leftTime: Long,
    @SerializedName("total_time") val totalTime: Long,
    @SerializedName("expired") val expired: Boolean,
) {
    /** Stores the server's state where the video tab reads it. */
    fun value() {
        if (ret != 0) return
        PrefsStore.put(
            AppContextHolder.getAppContext(),
            "video_left_time" to leftTime,
            "video_total_time" to totalTime,
            "video_voucher_expired" to expired,
        )
    }
}
