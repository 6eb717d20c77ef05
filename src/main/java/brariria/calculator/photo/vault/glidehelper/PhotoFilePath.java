/*
 * Wraps a local file path as the model Glide loads. Equality, hash and string form are all taken
 * from the path, so instances with equal paths share cache keys.
 */
package brariria.calculator.photo.vault.glidehelper;

import androidx.annotation.NonNull;

public class PhotoFilePath {

        public String path;

        public PhotoFilePath(String localFilePath) {
                path = localFilePath;
        }

        @Override
        public boolean equals(Object o) {
                // A null path makes equals and hashCode throw NullPointerException.
                return o instanceof PhotoFilePath && ((PhotoFilePath) o).path.equals(path);
        }

        @Override
        public int hashCode() {
                return path.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
                return path;
        }
}
