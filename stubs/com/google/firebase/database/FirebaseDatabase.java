// Stand-in for the Firebase Realtime Database (the server the chat runs through): an in-memory tree of nested maps,
// whose value listeners hear, on the main thread, of every write at, above or below their place.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();  // {path, ValueEventListener}
    private boolean inUse;
    private long lastPush;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * The flag is ignored: nothing is ever kept on disk here, whatever it says.
     */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        if (inUse) {
            throw new IllegalStateException("Calls to setPersistenceEnabled() must be made before any other usage of FirebaseDatabase instance.");
        }
    }

    public synchronized DatabaseReference getReference() {
        inUse = true;
        return new DatabaseReference(this, "");
    }

    /** A new child key, later keys sorting after earlier ones. */
    synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        // Keys are '-' and 16 digits here, unlike Firebase's 20-character push keys.
        return String.format("-%016d", lastPush);
    }

    @SuppressWarnings("unchecked")
    void write(String path, Object value) {
        synchronized (this) {
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            List<Map<String, Object>> parents = new ArrayList<>();
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(keys[i], next);
                }
                parents.add(node);
                node = (Map<String, Object>) next;
            }
            if (path.isEmpty()) {
                root.clear();
                if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
            } else if (value == null) {
                node.remove(keys[keys.length - 1]);
                // a place left empty is no longer in the tree
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(keys[i]);
                    node = parents.get(i);
                }
            } else {
                node.put(keys[keys.length - 1], copy(value));
            }
        }
        // Each listener found hears of the write even when what its own place holds did not
        // change, where Firebase raises a value event only on a change there.
        for (Object[] l : listenersOn(path)) {
            deliver((String) l[0], (ValueEventListener) l[1]);
        }
    }

    private synchronized List<Object[]> listenersOn(String changed) {
        List<Object[]> hit = new ArrayList<>();
        for (Object[] l : listeners) {
            String path = (String) l[0];
            if (within(path, changed) || within(changed, path)) hit.add(l);
        }
        return hit;
    }

    private static boolean within(String path, String place) {
        return place.isEmpty() || path.equals(place) || path.startsWith(place + "/");
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    synchronized void stopListening(String path, ValueEventListener listener) {
        listeners.removeIf(l -> l[0].equals(path) && l[1] == listener);
    }

    /** Tells the listener what its place holds now, later on the main thread, as the database does. */
    private void deliver(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object value;
            synchronized (this) {
                if (listeners.stream().noneMatch(l -> l[0].equals(path) && l[1] == listener)) return;
                value = copy(read(path));
            }
            listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), value));
        });
    }

    private Object read(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A deep copy, with ServerValue.TIMESTAMP turned into the time of writing. */
    private static Object copy(Object value) {
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return copy;
        }
        // Any other value is stored as given, objects and lists included, where Firebase maps
        // objects onto their fields and reads whole numbers back as Long.
        return value;
    }
}
