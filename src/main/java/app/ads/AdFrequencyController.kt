/*
 * Throttles native ads with a sliding window. recordAdLoaded appends an elapsed-realtime timestamp
 * for each load. isAdTooFrequent reads a count and an interval in seconds from remote config, then
 * checks whether the load that many entries back happened too recently. The timestamp list lives
 * in this singleton's memory and is only ever appended to.
 */
package app.ads

import android.os.SystemClock

import app.common.Logger

import brariria.calculator.photo.vault.app.AppContextHolder

object AdFrequencyController {
    private val adLoadTimes = ArrayList<Long>()
    private const val TAG = "AdFrequencyController"

    fun isAdTooFrequent(): Boolean {
        val throttleIntervalSeconds: Long = AppContextHolder.remoteConfig.getLong("NATIVE_AD_CONTROL_INTERVAL_SEC")
        val throttleIntervalMilliseconds = throttleIntervalSeconds * 1000
        val adThrottle = AppContextHolder.remoteConfig.getLong("NATIVE_AD_CONTROL_COUNT").toInt()
        // A count of 0 blocks every ad, whatever the recorded history.
        if (adThrottle == 0) {
            Logger.logWithTag(TAG, "[isAdTooFrequency] throttle config is 0, always frequency")
            return true
        }
        // This is the index of the N-th most recent load, where N is the count. For example, with
        // 5 loads recorded and a count of 3, index 2 is checked, and true means 3 loads already
        // fall within the interval.
        val lastShowTimeIndex = adLoadTimes.size - adThrottle
        Logger.logWithTag(TAG, "[isAdTooFrequency] index:" + lastShowTimeIndex + " length:" + adLoadTimes.size
            + " adThrottle:" + adThrottle)
        // Fewer loads than the count have been recorded, so the limit cannot be reached yet.
        if (lastShowTimeIndex < 0) {
            // that's ok.
            Logger.logWithTag(TAG, "[isAdTooFrequency] false")
            return false
        }
        val lastShowTime: Long = adLoadTimes[lastShowTimeIndex]
        // elapsedRealtime is monotonic since boot, so wall-clock changes do not affect the check.
        // For example, with a 60 s interval (60000 ms), a load 45000 ms ago returns true and logs
        // -15000.
        if (SystemClock.elapsedRealtime() - lastShowTime < throttleIntervalMilliseconds) {
            Logger.logWithTag(TAG, "[isAdTooFrequency] true --> " + (SystemClock.elapsedRealtime() - lastShowTime - throttleIntervalMilliseconds))
            return true
        }
        return false
    }

    fun recordAdLoaded() {
        adLoadTimes.add(SystemClock.elapsedRealtime())
        Logger.logWithTag(TAG, "[recordAdLoaded] " + adLoadTimes.size)
    }
}
