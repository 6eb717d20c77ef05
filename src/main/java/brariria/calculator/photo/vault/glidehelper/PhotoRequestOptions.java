package brariria.calculator.photo.vault.glidehelper;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.i_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.l_2;
import com.bumptech.glide.load.n.j_2;

public final class PhotoRequestOptions extends com.bumptech.glide.s.f implements Cloneable{
        @NonNull
        @Override
        public PhotoRequestOptions V() {
                return (PhotoRequestOptions) super.V();
        }

        @NonNull
        @Override
        public PhotoRequestOptions Z(int width, int height) {
                return (PhotoRequestOptions) super.Z(width, height);
        }

        @NonNull
        @Override
        public PhotoRequestOptions a0(@NonNull i_2 priority) {
                return (PhotoRequestOptions) super.a0(priority);
        }

        @NonNull
        @Override
        public <Y> PhotoRequestOptions e0(@NonNull h_2<Y> option, @NonNull Y value) {
                return (PhotoRequestOptions) super.e0(option, value);
        }

        @NonNull
        @Override
        public PhotoRequestOptions f0(@NonNull com.bumptech.glide.load.g_2 option) {
                return (PhotoRequestOptions) super.f0(option);
        }

        @NonNull
        @Override
        public PhotoRequestOptions g0(float sizeMultiplier) {
                return (PhotoRequestOptions) super.g0(sizeMultiplier);
        }

        @NonNull
        @Override
        public PhotoRequestOptions h0(boolean isCacheable) {
                return (PhotoRequestOptions) super.h0(isCacheable);
        }

        @NonNull
        @Override
        public PhotoRequestOptions i0(@NonNull l_2<Bitmap> transformation) {
                return (PhotoRequestOptions) super.i0(transformation);
        }

        @NonNull
        @Override
        public PhotoRequestOptions m0(boolean skip) {
                return (PhotoRequestOptions) super.m0(skip);
        }

        @NonNull
        @Override
        public PhotoRequestOptions a(@NonNull com.bumptech.glide.s.a<?> o) {
                return (PhotoRequestOptions) super.a(o);
        }

        @NonNull
        @Override
        public PhotoRequestOptions b() {
                return (PhotoRequestOptions) super.b();
        }

        @NonNull
        @Override
        public PhotoRequestOptions c() {
                return (PhotoRequestOptions) super.c();
        }

        @NonNull
        @Override
        public PhotoRequestOptions clone() {
                return (PhotoRequestOptions) super.clone();
        }

        @NonNull
        @Override
        public PhotoRequestOptions f(@NonNull Class<?> resourceClass) {
                return (PhotoRequestOptions) super.f(resourceClass);
        }

        @NonNull
        @Override
        public PhotoRequestOptions i(@NonNull j_2 strategy) {
                return (PhotoRequestOptions) super.i(strategy);
        }

        @NonNull
        @Override
        public PhotoRequestOptions j(@NonNull com.bumptech.glide.load.p.c.j_2 strategy) {
                return (PhotoRequestOptions) super.j(strategy);
        }

        @NonNull
        @Override
        public PhotoRequestOptions S() {
                super.S();
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestOptions T() {
                return (PhotoRequestOptions) super.T();
        }

        @NonNull
        @Override
        public PhotoRequestOptions U() {
                return (PhotoRequestOptions) super.U();
        }
}
