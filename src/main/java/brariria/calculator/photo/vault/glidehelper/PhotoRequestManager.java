package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.l_2;
import com.bumptech.glide.p.h_2;
import com.bumptech.glide.p.m_2;

public class PhotoRequestManager extends l_2 {

        public PhotoRequestManager(@NonNull com.bumptech.glide.e glide,
                h_2 lifecycle,
                m_2 requestManagerTreeNode,
                @NonNull Context context) {
                super(glide, lifecycle, requestManagerTreeNode, context);
        }

        @NonNull
        @Override
        @CheckResult
        public <ResourceType> PhotoRequestBuilder<ResourceType> i(
                @NonNull Class<ResourceType> resourceClass) {
                return new PhotoRequestBuilder<>(a, this, resourceClass, b);
        }

        @NonNull
        @CheckResult
        @Override
        public PhotoRequestBuilder<Bitmap> j() {
                return (PhotoRequestBuilder<Bitmap>) super.j();
        }

        @NonNull
        @CheckResult
        @Override
        public PhotoRequestBuilder<Drawable> k() {
                return (PhotoRequestBuilder<Drawable>) super.k();
        }

        @NonNull
        @CheckResult
        public PhotoRequestBuilder<Drawable> load(
                @Nullable Object model) {
                return (PhotoRequestBuilder<Drawable>) super.p(model);
        }

        @NonNull
        @CheckResult
        public PhotoRequestBuilder<Drawable> load(
                @Nullable String string) {
                return (PhotoRequestBuilder<Drawable>) super.q(string);
        }

        @Override
        protected void t(@NonNull com.bumptech.glide.s.f options) {
                if (options instanceof PhotoRequestOptions) {
                        super.t(options);
                } else {
                        super.t(new PhotoRequestOptions().a(options));
                }
        }
}
