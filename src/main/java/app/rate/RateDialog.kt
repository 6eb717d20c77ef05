/*
 * Shows a star-rating prompt that the user cannot cancel, and records in app preferences when it
 * was shown and whether the user rated. The listeners are wired while the binding is inflated in
 * onCreate: "not now" dismisses, the rating bar controls whether the rate button is enabled, and
 * the rate button calls submitRating. submitRating stores the rated flag and then, on the main
 * thread, either thanks the user or opens the app's store listing before dismissing.
 */
package app.rate

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.Toast
import app.common.putPrefs
import app.databinding.layout.FeedbackRatingBinding
import brariria.calculator.photo.vault.R
import brariria.calculator.photo.vault.app.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RateDialog(context: Context) : Dialog(context, R.style.PhotoDialog) {

    private lateinit var binding: FeedbackRatingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The platform requires the window feature to be requested before setContentView further
        // down, otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding = FeedbackRatingBinding.inflate(LayoutInflater.from(context)).apply {
            btnRatingPlayNotNow.setOnClickListener { closeDialog() }
            btnRate.setOnClickListener { submitRating() }
            // Any rating above zero enables the rate button, and clearing the rating back to 0
            // disables it again.
            ratingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                btnRate.isEnabled = rating > 0
            }
        }
        setContentView(binding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // A new timestamp in epoch milliseconds is written each time the dialog is created.
        AppContextHolder.appContext.putPrefs(
            "last_rate_shown_time" to System.currentTimeMillis()
        )
    }

    private fun closeDialog() {
        dismiss()
    }

    private fun submitRating() {
        val stars = binding.ratingBar.rating
        // Zero stars returns here without writing preferences or closing the dialog.
        if (stars == 0F) {
            return
        }
        AppContextHolder.appContext.putPrefs("is_rated" to true)
        CoroutineScope(Dispatchers.Main).launch {
                // Only a full 5.0 opens the store. For example, 4.5 counts as below 5 and only
                // shows the thank-you toast.
                if (stars < 5) {
                    Toast.makeText(context, R.string.rate_thank_you, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, R.string.rate_google, Toast.LENGTH_SHORT).show()
                    // The market: URI needs an installed app that handles it. If none is found,
                    // the same listing is opened as an https web page instead.
                    try {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + AppContextHolder.appContext.packageName)
                            )
                        )
                    } catch (ignored: ActivityNotFoundException) {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + AppContextHolder.appContext.packageName)
                            )
                        )
                    }

                }
                // This runs after either branch, so every accepted rating closes the dialog.
                dismiss()
        }
    }

}
