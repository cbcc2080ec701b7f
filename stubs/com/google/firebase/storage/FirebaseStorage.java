/*
 * Stand-in for Firebase Storage, which no registry here serves: keeps each uploaded file's bytes
 * under its path in a local folder (setting -Dfirebase.storage.dir, by default firebase-storage
 * in the temporary folder) and gives file: addresses of the stored copies.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        String folder = System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        return new StorageReference(new File(folder, path));
    }
}
