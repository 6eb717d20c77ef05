package brariria.calculator.photo.vault.testing

import app.cloud.shop.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** The test's own call: Google Play is absent here, so a purchase reaches BillingManager only this way. */
fun deliverPurchase(billing: BillingManager, sku: String) {
    val json = """{"orderId":"GPA.$sku","packageName":"brariria.calculator.photo.vault","productId":"$sku",
        "purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"tok-$sku","acknowledged":false}"""
    billing.onPurchasesUpdated(
        BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), mutableListOf(Purchase(json, "sig")))
}
