/*
 * Immutable record of one in-house ad's assets, store target and text.
 */
package app.ads

data class MasterAd(
    val adId: String,
    val packageName: String,
    val iconUrl: String,
    val mediaUrl: String,
    val title: String,
    val body: String,
    val cta: String
)
