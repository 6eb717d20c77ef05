/*
 * Kotlin extensions for common view and context tasks: pixel conversion, visibility changes with
 * optional fade or slide animations, toasts, local broadcasts, the soft keyboard and a blocking
 * sleep. The animated helpers attach an animation and then set the visibility. The KeyboardUtils
 * object forwards to these extensions and does nothing when given a null context.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Each call wraps the group in a new ChildViewIterable, so separate loops do not share a cursor.
 */
fun ViewGroup.children(): Iterable<View> {
    return ChildViewIterable(this)
}

fun Context.dpToPx(dp: Float): Int {
    val displayMetrics = resources.displayMetrics
    val px = displayMetrics.density * dp
    // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is 26.25
    // px, plus 0.5 gives 26.75, which truncates to 26.
    return (px + 0.5f).toInt()
}

fun View.viewDpToPx(dp: Float): Int = context.dpToPx(dp)

fun View.fadeIn(durationMillis: Long = 250L) {
    // A view that is already visible is left alone, so the fade does not play again.
    if (visibility == View.VISIBLE) return
    val animation = AlphaAnimation(0f, 1f).apply {
        duration = durationMillis
        interpolator = LinearInterpolator()
    }
    setAnimation(animation)
    visibility = View.VISIBLE
}

fun View.fadeOut(durationMillis: Long = 250L, finalVisibility: Int = View.INVISIBLE) {
    // A view that is not visible just takes finalVisibility, with no animation.
    if (visibility != View.VISIBLE) {
        visibility = finalVisibility
        return
    }
    val animation = AlphaAnimation(1f, 0f).apply {
        duration = durationMillis
        interpolator = LinearInterpolator()
    }
    setAnimation(animation)
    visibility = finalVisibility
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun sleep(millis: Long) {
    try {
        // Zero or negative durations return at once; an interruption ends the wait early and is
        // not reported.
        if (millis > 0) Thread.sleep(millis)
    } catch (e: Exception) {
    }
}

fun Context.sendLocalBroadcast(action: String) {
    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
}

fun View.show() {
    visibility = View.VISIBLE
}

fun EditText.showKeyboard() {
    // Focus is requested first because the input method shows for the focused view.
    requestFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.slideIn(
    fromXDelta: Int = 0,
    fromYDelta: Int = 0,
    duration: Long = 250L
) {
    // Passing false lets each child animation keep its own interpolator; both use the same one
    // here anyway.
    val set = AnimationSet(false)

    val interpolator = AccelerateDecelerateInterpolator()

    val slide = AlphaAnimation(0.0f, 1.0f)
    slide.interpolator = interpolator
    slide.duration = duration

    // Deltas are multiples of the view's own size, so a fromYDelta of 1 starts one full height
    // below and -1 starts one height above; both end at the resting position.
    val moveIn = TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        fromXDelta.toFloat(),
        Animation.RELATIVE_TO_SELF,
        0f,
        Animation.RELATIVE_TO_SELF,
        fromYDelta.toFloat(),
        Animation.RELATIVE_TO_SELF,
        0f
    )
    moveIn.interpolator = interpolator
    moveIn.duration = duration

    set.addAnimation(slide)
    set.addAnimation(moveIn)

    animation = set
    visibility = View.VISIBLE
}

fun View.slideOut(
    toXDelta: Int = 0,
    toYDelta: Int = 0,
    duration: Long = 250L,
    finalVisibility: Int = View.INVISIBLE
) {
    // Only INVISIBLE or GONE are accepted; any other value leaves the view unchanged.
    if (finalVisibility != View.INVISIBLE && finalVisibility != View.GONE) return

    val set = AnimationSet(false)

    val interpolator = AccelerateInterpolator()

    val slide = AlphaAnimation(1.0f, 0.0f)
    slide.interpolator = interpolator
    slide.duration = duration

    val moveOut = TranslateAnimation(
        Animation.RELATIVE_TO_SELF,
        0f,
        Animation.RELATIVE_TO_SELF,
        toXDelta.toFloat(),
        Animation.RELATIVE_TO_SELF,
        0f,
        Animation.RELATIVE_TO_SELF,
        toYDelta.toFloat()
    )
    moveOut.interpolator = interpolator
    moveOut.duration = duration

    set.addAnimation(slide)
    set.addAnimation(moveOut)

    animation = set
    visibility = finalVisibility
}

/**
 * Unlike dpToPx, this returns the unrounded float and follows the user's font scale.
 */
fun View.spToPx(sp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp,
        resources.displayMetrics
    )
}

fun Context.showToast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.showToastText(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun Context.showToast(text: String) = showToastText(text)

fun View.hide() = gone()

/**
 * A direction of 1 slides the view in from one view height below; animateHide slides it out the
 * same way and ends with the view GONE.
 */
fun View.animateShow(direction: Int = 1, duration: Long = 250L) = slideIn(fromYDelta = direction, duration = duration)

fun View.animateHide(direction: Int = 1, duration: Long = 250L) =
    slideOut(toYDelta = direction, duration = duration, finalVisibility = View.GONE)

object KeyboardUtils {
    // A null context returns null and shows nothing; sendBroadcast behaves the same way.
    fun showToast(context: Context?, resId: Int) = context?.showToast(resId)

    fun showToast(context: Context?, text: String) = context?.showToastText(text)

    fun sendBroadcast(context: Context?, action: String) = context?.sendLocalBroadcast(action)

    fun show(view: View) = view.show()

    fun hide(view: View) = view.gone()

    fun showAnimated(view: View) = view.fadeIn()

    fun hideAnimated(view: View) = view.fadeOut(finalVisibility = View.GONE)

    fun showKeyboard(editText: EditText) = editText.showKeyboard()

    fun dpToPx(context: Context, dp: Float) = context.dpToPx(dp)

    fun viewDpToPx(view: View, dp: Float) = view.viewDpToPx(dp)

    fun pause(millis: Long) = sleep(millis)

    fun getChildren(group: ViewGroup) = group.children()
}
