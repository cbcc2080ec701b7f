/*
 * Stand-in for Firebase Storage's upload: on a worker thread, copies what the content address
 * holds into the stored file; a source that can't be read fails the task.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Uri uri, File target) {
        new Thread(() -> {
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                byte[] bytes = in.readAllBytes();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(bytes);
                }
                // Progress is reported once, with every byte already sent; Firebase Storage
                // uploads in chunks and can report progress several times.
                TaskSnapshot snapshot = new TaskSnapshot(bytes.length, bytes.length);
                reportProgress(snapshot);
                source.setResult(snapshot);
            } catch (Exception e) {
                source.setException(e);
            }
        }).start();
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
