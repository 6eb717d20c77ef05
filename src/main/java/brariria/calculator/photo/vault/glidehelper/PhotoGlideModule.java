/*
 * Configures the app's Glide instance so that PhotoFilePath models load as InputStreams through
 * PhotoModelLoader, with the disk cache kept in the app's internal cache directory.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

import java.io.InputStream;

public class PhotoGlideModule extends com.bumptech.glide.module.AppGlideModule {
        @Override
        public void registerComponents(@NonNull Context context,
                @NonNull com.bumptech.glide.Glide glide, @NonNull Registry registry) {
                super.registerComponents(context, glide, registry);
                // append adds this loader after any loaders already registered, so other model
                // types keep their built-in loaders.
                registry.append(PhotoFilePath.class, InputStream.class,
                        new PhotoModelLoader.Factory());
        }

        @Override
        public void applyOptions(@NonNull Context context,
                @NonNull com.bumptech.glide.GlideBuilder builder) {
                // 50331648 bytes is 48 × 1024 × 1024, a 48 MiB size cap.
                builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, 50331648L));
        }

        @Override
        public boolean isManifestParsingEnabled() {
                // Returning false skips looking up GlideModule entries declared in the manifest.
                return false;
        }
}
