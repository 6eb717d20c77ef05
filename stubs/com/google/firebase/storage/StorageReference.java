// Stand-in for Firebase Storage: StorageReference, a path in the local storage folder. A blob is
// the file at that path; its custom metadata sits beside it in "<name>.metadata".
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "").replaceAll("/+", "/");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    private File blob() {
        return new File(storage.root, path);
    }

    private File blobOrThrow() throws FileNotFoundException {
        File f = blob();
        // A missing object fails the task with FileNotFoundException, not with the
        // StorageException the real class gives.
        if (path.isEmpty() || !f.isFile()) throw new FileNotFoundException("Object does not exist at location: /" + path);
        return f;
    }

    /**
     * Only uri.getPath() is read, so the Uri must name a local file; the real putFile also reads
     * content: Uris through the content resolver.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(() -> {
            if (path.isEmpty()) throw new IllegalArgumentException("cannot upload to the root reference");
            File dest = blob();
            File parent = dest.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
            Files.copy(new File(uri.getPath()).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Properties props = new Properties();
            if (metadata != null) props.putAll(metadata.customMetadata);
            try (OutputStream out = new FileOutputStream(dest.getPath() + ".metadata")) {
                props.store(out, null);
            }
            return new UploadTask.TaskSnapshot(this);
        });
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(() -> {
            File src = blobOrThrow();
            Files.copy(src.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask.TaskSnapshot();
        });
    }

    /** A file: URL of the stored blob. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(StorageTask.EXECUTOR, () -> Uri.fromFile(blobOrThrow()));
    }
}
