package brariria.calculator.photo.vault.glidehelper;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.o.n_2;
import com.bumptech.glide.load.o.o_2;
import com.bumptech.glide.load.o.r;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoModelLoader implements n_2<PhotoFilePath, InputStream> {

        @Override
        public n_2.a<InputStream> a(PhotoFilePath photoFilePath,
                int width, int height, i_2 options) {
                return new n_2.a<>(new com.bumptech.glide.t.b(photoFilePath),
                        new FileFetcher(photoFilePath));
        }

        @Override
        public boolean b(PhotoFilePath photoFilePath) {
                return true;
        }

        public static class Factory implements o_2<PhotoFilePath, InputStream> {
                @Override
                public n_2<PhotoFilePath, InputStream> b(r multiFactory) {
                        return new PhotoModelLoader();
                }
        }

        private static class FileFetcher implements com.bumptech.glide.load.m.d<InputStream> {
                private PhotoFilePath filePath;
                private InputStream decryptedStream;

                FileFetcher(PhotoFilePath localFileUri) {
                        filePath = localFileUri;
                }

                @Override
                public void e(com.bumptech.glide.i_2 priority,
                        @NonNull com.bumptech.glide.load.m.d.a<? super InputStream> callback) {
                        try {
                                InputStream fis;
                                fis = new FileInputStream(filePath.path);
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                DesStreamCipher.decrypt("12345678", fis, os);
                                os.flush();
                                byte[] bytes = os.toByteArray();
                                decryptedStream = new ByteArrayInputStream(bytes);
                                callback.f(decryptedStream);
                        } catch (Exception e) {
                                callback.c(e);
                        }
                }

                @Override
                public void b() {
                        Log.d("cal", "cleanup:");
                        if (decryptedStream != null) {
                                try {
                                        decryptedStream.close();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                }

                @Override
                public void cancel() {
                        b();
                }

                @NonNull
                @Override
                public Class<InputStream> a() {
                        return InputStream.class;
                }

                @NonNull
                @Override
                public com.bumptech.glide.load.a d() {
                        return com.bumptech.glide.load.a.LOCAL;
                }
        }
}
