/*
 * Stand-in for Firebase Realtime Database, which no registry here serves: a small in-process
 * database. Values live under slash-separated paths; listeners answer on the main thread, a value
 * listener now and after every change at, above or below its path. Paths named in the setting
 * -Dfirebase.database.deniedReads (comma-separated) refuse reads, as a security rule would.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Data lives only in this process's memory and starts empty on each run, unlike Firebase,
     * which keeps it on the server.
     */
    private final Map<String, Object> root = new TreeMap<>();
    private final List<DatabaseReference.Registration> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String segment : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        String[] segments = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < segments.length - 1; i++) {
            Object child = node.get(segments[i]);
            if (!(child instanceof Map)) {
                child = new TreeMap<String, Object>();
                node.put(segments[i], child);
            }
            node = (Map<String, Object>) child;
        }
        String last = segments[segments.length - 1];
        if (value == null) {
            // Removing a parent's last child here leaves an empty map that still reads as
            // existing, while in Firebase a node with no children does not exist.
            node.remove(last);
        } else {
            node.put(last, value);
        }
        for (DatabaseReference.Registration registration : new ArrayList<>(listeners)) {
            String other = registration.reference.path;
            if (path.equals(other) || path.startsWith(other + "/") || other.startsWith(path + "/")) {
                deliver(registration.reference, registration.listener);
            }
        }
    }

    synchronized void listen(DatabaseReference.Registration registration) {
        listeners.add(registration);
        deliver(registration.reference, registration.listener);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(registration -> registration.listener == listener);
    }

    void deliver(DatabaseReference reference, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String denied = System.getProperty("firebase.database.deniedReads", "");
            if (Arrays.asList(denied.split(",")).contains(reference.path)) {
                listener.onCancelled(new DatabaseError("Permission denied"));
            } else {
                listener.onDataChange(new DataSnapshot(get(reference.path)));
            }
        });
    }
}
