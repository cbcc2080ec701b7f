/*
 * Stand-in for Firebase Storage's task: success and failure listeners run on the main thread
 * when the work ends, progress listeners as it reports progress.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> {
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Called from the worker thread; the listeners hear of it on the main thread. */
    void reportProgress(ResultT snapshot) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnProgressListener<? super ResultT> listener : progressListeners) {
                listener.onProgress(snapshot);
            }
        });
    }
}
