/*
 * Request body for the order upload, which pairs the user's email and the app package with the
 * list of orders.
 */
package brariria.calculator.photo.vault.modules.orders

import com.google.gson.annotations.SerializedName

data class OrderSync(
    @SerializedName("email") val email: String,
    @SerializedName("package_name") val packageName: String,
    @SerializedName("order_list") val orderList: List<OrderBean>,
)
