/*
 * Narrows the return type of Glide's RequestBuilder fluent methods to PhotoRequestBuilder, so a
 * chain started from PhotoRequestManager keeps this type to its end. Each override delegates to
 * RequestBuilder. listener and load ignore the super result and return this, while the others cast
 * whatever the super call returns. Those casts hold only while the super methods return this
 * builder or a clone of it, because cloning keeps the runtime class.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

        /**
         * Package-private. PhotoRequestManager.as creates builders through it and passes the
         * transcode class the request ends in, such as Bitmap or Drawable.
         */
        PhotoRequestBuilder(@NonNull com.bumptech.glide.Glide glide,
                RequestManager requestManager,
                @NonNull Class<TranscodeType> transcodeClass,
                @NonNull Context context) {
                super(glide, requestManager, transcodeClass, context);
        }

        @Override
        @NonNull
        public PhotoRequestBuilder<TranscodeType> listener(
                @Nullable com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
                super.listener(requestListener);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> load(
                @Nullable Object model) {
                // The model is typed as Object so that a PhotoFilePath can be passed here; Glide
                // then uses the loader registered for that class, PhotoModelLoader.
                super.load(model);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> load(
                @Nullable String model) {
                super.load(model);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> optionalCenterCrop() {
                // An optional transform applies only to resource types that have a matching
                // transformation; other types skip it rather than fail.
                return (PhotoRequestBuilder<TranscodeType>) super.optionalCenterCrop();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> optionalCenterInside() {
                return (PhotoRequestBuilder<TranscodeType>) super.optionalCenterInside();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> optionalFitCenter() {
                return (PhotoRequestBuilder<TranscodeType>) super.optionalFitCenter();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> override(int width, int height) {
                // Width and height are target sizes in pixels, and Glide uses them in place of the
                // view's size.
                return (PhotoRequestBuilder<TranscodeType>) super.override(width, height);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
                return (PhotoRequestBuilder<TranscodeType>) super.priority(priority);
        }

        @NonNull
        @Override
        public <Y> PhotoRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
                return (PhotoRequestBuilder<TranscodeType>) super.set(option, value);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key option) {
                // The key is mixed into cache keys, so a new signature makes earlier cached
                // results miss.
                return (PhotoRequestBuilder<TranscodeType>) super.signature(option);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
                // For example, 0.5 on a 400 by 200 view loads a 200 by 100 image; Glide rejects
                // values outside 0 to 1.
                return (PhotoRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
                // Despite the parameter name, passing true bypasses the memory cache.
                return (PhotoRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
                return (PhotoRequestBuilder<TranscodeType>) super.transform(transformation);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean skip) {
                return (PhotoRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(skip);
        }

        @CheckResult
        @NonNull
        @SuppressWarnings({
                "unchecked",
                "CheckResult"
        })
        @Override
        public PhotoRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
                // Merges the given options into this builder's options; settings present in o
                // replace the current ones.
                return (PhotoRequestBuilder<TranscodeType>) super.apply(o);
        }

        @CheckResult
        @NonNull
        @SuppressWarnings("CheckResult")
        @Override
        public PhotoRequestBuilder<TranscodeType> centerCrop() {
                return (PhotoRequestBuilder<TranscodeType>) super.centerCrop();
        }

        @CheckResult
        @SuppressWarnings("CheckResult")
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> clone() {
                // A copy lets one configured builder start several requests without them sharing
                // later changes.
                return (PhotoRequestBuilder<TranscodeType>) super.clone();
        }

        @CheckResult
        @NonNull
        @SuppressWarnings({
                "unchecked",
                "CheckResult"
        })
        @Override
        public PhotoRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
                // Sets the resource class to decode into before transcoding to TranscodeType.
                return (PhotoRequestBuilder<TranscodeType>) super.decode(resourceClass);
        }

        @CheckResult
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> diskCacheStrategy(
                @NonNull DiskCacheStrategy strategy) {
                // Controls whether source data, transformed results, both or neither are written
                // to the 48 MiB disk cache that PhotoGlideModule sets up.
                return (PhotoRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
        }

        @CheckResult
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> downsample(
                @NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
                // Decides how the decoded image is scaled when the source and target sizes differ.
                return (PhotoRequestBuilder<TranscodeType>) super.downsample(strategy);
        }
}
