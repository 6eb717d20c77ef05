/*
 * Returns Glide's request manager for a view, cast to PhotoRequestManager; the cast throws
 * ClassCastException if Glide returns any other manager type.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.view.View;

import androidx.annotation.NonNull;

public final class GlideViewHelper {
        @NonNull
        public static PhotoRequestManager getRequestManager(@NonNull View view) {
                return (PhotoRequestManager) com.bumptech.glide.Glide.with(view);
        }
}
