package brariria.calculator.photo.vault.glidehelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.j_2;

import java.io.InputStream;

public class PhotoGlideModule extends com.bumptech.glide.q.a {
        @Override
        public void a(@NonNull Context context,
                @NonNull com.bumptech.glide.e glide, @NonNull j_2 registry) {
                super.a(context, glide, registry);
                registry.d(PhotoFilePath.class, InputStream.class,
                        new PhotoModelLoader.Factory());
        }

        @Override
        public void b(@NonNull Context context,
                @NonNull com.bumptech.glide.f builder) {
                builder.b(new com.bumptech.glide.load.n.b0.f(context, 50331648L));
        }

        @Override
        public boolean c() {
                return false;
        }
}
