/*
 * A RequestOptions subclass whose fluent methods return PhotoRequestOptions, so option chains keep
 * the subtype and reach PhotoRequestManager.setRequestOptions without being rewrapped. Each
 * override casts the super result, which holds while RequestOptions returns this object or a clone
 * of it. lock alone returns this directly.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class PhotoRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable{
        @NonNull
        @Override
        public PhotoRequestOptions optionalFitCenter() {
                // Fit-centre scaling, skipped without error for resource types that have no
                // matching transformation.
                return (PhotoRequestOptions) super.optionalFitCenter();
        }

        @NonNull
        @Override
        public PhotoRequestOptions override(int width, int height) {
                // Fixes the target size in pixels, for example 300 by 300, instead of taking it
                // from the view.
                return (PhotoRequestOptions) super.override(width, height);
        }

        @NonNull
        @Override
        public PhotoRequestOptions priority(@NonNull Priority priority) {
                return (PhotoRequestOptions) super.priority(priority);
        }

        @NonNull
        @Override
        public <Y> PhotoRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
                // Stores a typed option value, which decoders and encoders that look up that
                // option read later.
                return (PhotoRequestOptions) super.set(option, value);
        }

        @NonNull
        @Override
        public PhotoRequestOptions signature(@NonNull com.bumptech.glide.load.Key option) {
                return (PhotoRequestOptions) super.signature(option);
        }

        @NonNull
        @Override
        public PhotoRequestOptions sizeMultiplier(float sizeMultiplier) {
                return (PhotoRequestOptions) super.sizeMultiplier(sizeMultiplier);
        }

        @NonNull
        @Override
        public PhotoRequestOptions skipMemoryCache(boolean isCacheable) {
                // Passing true keeps the results of requests using these options out of the memory
                // cache.
                return (PhotoRequestOptions) super.skipMemoryCache(isCacheable);
        }

        @NonNull
        @Override
        public PhotoRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
                return (PhotoRequestOptions) super.transform(transformation);
        }

        @NonNull
        @Override
        public PhotoRequestOptions useUnlimitedSourceGeneratorsPool(boolean skip) {
                return (PhotoRequestOptions) super.useUnlimitedSourceGeneratorsPool(skip);
        }

        @NonNull
        @Override
        public PhotoRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
                // Copies the settings that o has set onto this object, overriding matching ones
                // here and keeping the rest.
                return (PhotoRequestOptions) super.apply(o);
        }

        @NonNull
        @Override
        public PhotoRequestOptions autoClone() {
                // After lock, a further change would throw; autoClone makes such changes act on a
                // copy instead.
                return (PhotoRequestOptions) super.autoClone();
        }

        @NonNull
        @Override
        public PhotoRequestOptions centerCrop() {
                return (PhotoRequestOptions) super.centerCrop();
        }

        @NonNull
        @Override
        public PhotoRequestOptions clone() {
                // The copy is unlocked, so it can be changed even when this object is locked.
                return (PhotoRequestOptions) super.clone();
        }

        @NonNull
        @Override
        public PhotoRequestOptions decode(@NonNull Class<?> resourceClass) {
                // Sets the resource class the decoder must produce, such as Bitmap.
                return (PhotoRequestOptions) super.decode(resourceClass);
        }

        @NonNull
        @Override
        public PhotoRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
                // Chooses which stages of a load are written to the disk cache.
                return (PhotoRequestOptions) super.diskCacheStrategy(strategy);
        }

        @NonNull
        @Override
        public PhotoRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
                return (PhotoRequestOptions) super.downsample(strategy);
        }

        @NonNull
        @Override
        public PhotoRequestOptions lock() {
                super.lock();
                // Returns this rather than the super result. From here on, setters throw unless
                // autoClone was called first.
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestOptions optionalCenterCrop() {
                return (PhotoRequestOptions) super.optionalCenterCrop();
        }

        @NonNull
        @Override
        public PhotoRequestOptions optionalCenterInside() {
                return (PhotoRequestOptions) super.optionalCenterInside();
        }
}
