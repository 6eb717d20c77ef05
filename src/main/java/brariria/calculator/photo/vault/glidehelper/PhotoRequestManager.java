/*
 * Makes the request builders this manager hands out PhotoRequestBuilder instances, by overriding
 * as to construct one. The casts in asBitmap, asDrawable and load rely on RequestManager building
 * their builders through as. setRequestOptions stores every options object it receives as
 * PhotoRequestOptions.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class PhotoRequestManager extends RequestManager {

        public PhotoRequestManager(@NonNull com.bumptech.glide.Glide glide,
                Lifecycle lifecycle,
                RequestManagerTreeNode requestManagerTreeNode,
                @NonNull Context context) {
                super(glide, lifecycle, requestManagerTreeNode, context);
        }

        @NonNull
        @Override
        @CheckResult
        public <ResourceType> PhotoRequestBuilder<ResourceType> as(
                @NonNull Class<ResourceType> resourceClass) {
                // glide and context are fields RequestManager keeps. Each builder is tied to this
                // manager, whose lifecycle governs the request.
                return new PhotoRequestBuilder<>(glide, this, resourceClass, context);
        }

        @NonNull
        @CheckResult
        @Override
        public PhotoRequestBuilder<Bitmap> asBitmap() {
                return (PhotoRequestBuilder<Bitmap>) super.asBitmap();
        }

        @NonNull
        @CheckResult
        @Override
        public PhotoRequestBuilder<Drawable> asDrawable() {
                return (PhotoRequestBuilder<Drawable>) super.asDrawable();
        }

        @NonNull
        @CheckResult
        public PhotoRequestBuilder<Drawable> load(
                @Nullable Object model) {
                // This has the same signature as RequestManager.load, so it overrides it without
                // the annotation and narrows the return to a Drawable-typed PhotoRequestBuilder.
                return (PhotoRequestBuilder<Drawable>) super.load(model);
        }

        @NonNull
        @CheckResult
        public PhotoRequestBuilder<Drawable> load(
                @Nullable String string) {
                return (PhotoRequestBuilder<Drawable>) super.load(string);
        }

        @Override
        protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions options) {
                if (options instanceof PhotoRequestOptions) {
                        super.setRequestOptions(options);
                } else {
                        // A plain RequestOptions is applied onto a fresh PhotoRequestOptions, so
                        // options passed in as either class end up stored as PhotoRequestOptions.
                        super.setRequestOptions(new PhotoRequestOptions().apply(options));
                }
        }
}
