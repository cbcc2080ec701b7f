/*
 * Stand-in for Firebase Storage's reference to one stored file; see FirebaseStorage.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, file);
    }

    public Task<Uri> getDownloadUrl() {
        // A missing file fails with FileNotFoundException here, where Firebase Storage gives a
        // StorageException.
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + file));
        }
        return Tasks.forResult(Uri.fromFile(file));
    }
}
