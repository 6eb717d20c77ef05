/*
 * Holds two constant string keys, shared through the companion object.
 */
package app.voucher

class VoucherKeys {
    companion object {
        val videoVoucherAdCount = "video_voucher_ad_count"
        val fingerprintVoucherAdCount = "fingerprint_voucher_ad_count"
    }
}
