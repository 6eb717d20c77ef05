/*
 * One purchase in the upload payload; Gson writes each field under the snake_case key from its
 * annotation, such as order_id.
 */
package brariria.calculator.photo.vault.modules.orders

import com.google.gson.annotations.SerializedName

data class OrderBean(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("purchase_token") val purchaseToken: String,
    @SerializedName("purchase_time") val purchaseTime: Long,
)
