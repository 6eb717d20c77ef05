// Stand-in for Firebase Storage: the bucket is a local folder, <app files dir>/firebase-storage.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /**
     * Unlike Firebase, whose getInstance throws when no default FirebaseApp is initialised, this
     * stub needs none.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage(new File(appFilesDir(), "firebase-storage"));
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    private static File appFilesDir() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getFilesDir();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application context", e);
        }
    }
}
