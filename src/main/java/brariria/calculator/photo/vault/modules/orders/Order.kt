package brariria.calculator.photo.vault.modules.orders

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

// 客户端将 orderId、sku、purchase_token、purchase_time 发送给服务器，并增加 email 和 package_name 字段。
@Keep
@Entity
data class Order(
    @PrimaryKey var purchaseToken: String,
    var orderId: String? = null,
    var sku: String,
    var purchaseTime: Long,
    var isSynced: Boolean
)
