package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.i_2;
import com.bumptech.glide.k_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.h_2;
import com.bumptech.glide.load.n.j_2;

public class PhotoRequestBuilder<TranscodeType> extends k_2<TranscodeType>
        implements Cloneable {

        PhotoRequestBuilder(@NonNull com.bumptech.glide.e glide,
                l_2 requestManager,
                @NonNull Class<TranscodeType> transcodeClass,
                @NonNull Context context) {
                super(glide, requestManager, transcodeClass, context);
        }

        @Override
        @NonNull
        public PhotoRequestBuilder<TranscodeType> n0(
                @Nullable com.bumptech.glide.s.e<TranscodeType> requestListener) {
                super.n0(requestListener);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> A0(
                @Nullable Object model) {
                super.A0(model);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> B0(
                @Nullable String model) {
                super.B0(model);
                return this;
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> T() {
                return (PhotoRequestBuilder<TranscodeType>) super.T();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> U() {
                return (PhotoRequestBuilder<TranscodeType>) super.U();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> V() {
                return (PhotoRequestBuilder<TranscodeType>) super.V();
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> Z(int width, int height) {
                return (PhotoRequestBuilder<TranscodeType>) super.Z(width, height);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> a0(@NonNull i_2 priority) {
                return (PhotoRequestBuilder<TranscodeType>) super.a0(priority);
        }

        @NonNull
        @Override
        public <Y> PhotoRequestBuilder<TranscodeType> e0(@NonNull h_2<Y> option, @NonNull Y value) {
                return (PhotoRequestBuilder<TranscodeType>) super.e0(option, value);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> f0(@NonNull com.bumptech.glide.load.g_2 option) {
                return (PhotoRequestBuilder<TranscodeType>) super.f0(option);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> g0(float sizeMultiplier) {
                return (PhotoRequestBuilder<TranscodeType>) super.g0(sizeMultiplier);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> h0(boolean isCacheable) {
                return (PhotoRequestBuilder<TranscodeType>) super.h0(isCacheable);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> i0(@NonNull com.bumptech.glide.load.l_2<Bitmap> transformation) {
                return (PhotoRequestBuilder<TranscodeType>) super.i0(transformation);
        }

        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> m0(boolean skip) {
                return (PhotoRequestBuilder<TranscodeType>) super.m0(skip);
        }

        @CheckResult
        @NonNull
        @SuppressWarnings({
                "unchecked",
                "CheckResult"
        })
        @Override
        public PhotoRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.s.a<?> o) {
                return (PhotoRequestBuilder<TranscodeType>) super.a(o);
        }

        @CheckResult
        @NonNull
        @SuppressWarnings("CheckResult")
        @Override
        public PhotoRequestBuilder<TranscodeType> c() {
                return (PhotoRequestBuilder<TranscodeType>) super.c();
        }

        @CheckResult
        @SuppressWarnings("CheckResult")
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> clone() {
                return (PhotoRequestBuilder<TranscodeType>) super.clone();
        }

        @CheckResult
        @NonNull
        @SuppressWarnings({
                "unchecked",
                "CheckResult"
        })
        @Override
        public PhotoRequestBuilder<TranscodeType> f(@NonNull Class<?> resourceClass) {
                return (PhotoRequestBuilder<TranscodeType>) super.f(resourceClass);
        }

        @CheckResult
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> i(
                @NonNull j_2 strategy) {
                return (PhotoRequestBuilder<TranscodeType>) super.i(strategy);
        }

        @CheckResult
        @NonNull
        @Override
        public PhotoRequestBuilder<TranscodeType> j(
                @NonNull com.bumptech.glide.load.p.c.j_2 strategy) {
                return (PhotoRequestBuilder<TranscodeType>) super.j(strategy);
        }
}
