/*
 * Turns a PhotoFilePath into image bytes for Glide by reading the file and DES-decrypting it. For
 * each request, buildLoadData pairs a path-based cache key with a FileFetcher. The fetcher's
 * loadData decrypts the whole file into memory and hands Glide a byte-array stream, and its
 * cleanup or cancel closes that stream afterwards.
 */
package brariria.calculator.photo.vault.glidehelper;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoModelLoader implements ModelLoader<PhotoFilePath, InputStream> {

        @Override
        public ModelLoader.LoadData<InputStream> buildLoadData(PhotoFilePath photoFilePath,
                int width, int height, Options options) {
                // The key comes only from the path, through PhotoFilePath's equals and hashCode;
                // width, height and options play no part in it.
                return new ModelLoader.LoadData<>(new com.bumptech.glide.signature.ObjectKey(photoFilePath),
                        new FileFetcher(photoFilePath));
        }

        @Override
        public boolean handles(PhotoFilePath photoFilePath) {
                // No PhotoFilePath is rejected here.
                return true;
        }

        public static class Factory implements ModelLoaderFactory<PhotoFilePath, InputStream> {
                @Override
                public ModelLoader<PhotoFilePath, InputStream> build(MultiModelLoaderFactory multiFactory) {
                        return new PhotoModelLoader();
                }

                @Override
                public void teardown() {
                }
        }

        private static class FileFetcher implements com.bumptech.glide.load.data.DataFetcher<InputStream> {
                private PhotoFilePath filePath;
                /**
                 * This is set only after a successful decrypt. It stays null if loading failed or
                 * has not run yet, which is the case cleanup checks for.
                 */
                private InputStream decryptedStream;

                FileFetcher(PhotoFilePath localFileUri) {
                        filePath = localFileUri;
                }

                @Override
                public void loadData(com.bumptech.glide.Priority priority,
                        @NonNull com.bumptech.glide.load.data.DataFetcher.DataCallback<? super InputStream> callback) {
                        try {
                                InputStream fis;
                                fis = new FileInputStream(filePath.path);
                                ByteArrayOutputStream os = new ByteArrayOutputStream();
                                // decrypt closes both fis and os, and that close writes the final
                                // cipher block, so the buffer is complete on return; a
                                // ByteArrayOutputStream stays readable after close. The decrypted
                                // file is held in memory twice: once in os and once in the copied
                                // array.
                                DesStreamCipher.decrypt("12345678", fis, os);
                                os.flush();
                                byte[] bytes = os.toByteArray();
                                decryptedStream = new ByteArrayInputStream(bytes);
                                callback.onDataReady(decryptedStream);
                        } catch (Exception e) {
                                // Catching Exception also covers the key and algorithm errors that
                                // DesStreamCipher rethrows unchecked, so those reach Glide through
                                // onLoadFailed too.
                                callback.onLoadFailed(e);
                        }
                }

                @Override
                public void cleanup() {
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
                        // loadData finishes within a single call, so cancelling cannot stop a
                        // decrypt in progress; it only closes a stream that has already been
                        // produced.
                        cleanup();
                }

                @NonNull
                @Override
                public Class<InputStream> getDataClass() {
                        return InputStream.class;
                }

                @NonNull
                @Override
                public com.bumptech.glide.load.DataSource getDataSource() {
                        // LOCAL tells Glide the bytes came from the device; its disk cache
                        // strategies consult this when choosing what to store.
                        return com.bumptech.glide.load.DataSource.LOCAL;
                }
        }
}
