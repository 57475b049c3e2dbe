/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not
 * served. It keeps one in-process tree of JSON values under slash-separated paths: values are set
 * and removed through DatabaseReference, and value listeners get the data at their path when they
 * are added and after every change to it, delivered on the main thread.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Gson gson = new Gson();

    // The whole tree (null when empty) and the listeners by path; both guarded by this.
    private JsonElement root;
    private final Map<String, List<Registration>> registrations = new HashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /**
     * "a//b/" becomes "a/b"; the root is "".
     */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(key);
        }
        return out.toString();
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the value at path (null removes it) and tells every listener whose data changed:
     * those at the path, above it and below it.
     */
    synchronized void write(String path, JsonElement value) {
        List<Registration> affected = new ArrayList<>();
        List<JsonElement> before = new ArrayList<>();
        for (Map.Entry<String, List<Registration>> entry : registrations.entrySet()) {
            if (related(entry.getKey(), path)) {
                for (Registration registration : entry.getValue()) {
                    affected.add(registration);
                    before.add(read(registration.path));
                }
            }
        }
        String[] keys = path.isEmpty() ? new String[0] : path.split("/");
        root = put(root, keys, 0, prune(value));
        for (int i = 0; i < affected.size(); i++) {
            JsonElement after = read(affected.get(i).path);
            if (before.get(i) == null ? after != null : !before.get(i).equals(after)) {
                deliver(affected.get(i), after);
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        List<Registration> list = registrations.get(path);
        if (list == null) {
            list = new ArrayList<>();
            registrations.put(path, list);
        }
        list.add(registration);
        deliver(registration, read(path));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        List<Registration> list = registrations.get(path);
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).listener == listener) {
                list.get(i).active = false;
                list.remove(i);
            }
        }
        if (list.isEmpty()) {
            registrations.remove(path);
        }
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b)
                || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    /**
     * A copy of the value at path, or null when there is none.
     */
    private JsonElement read(String path) {
        JsonElement node = root;
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                if (node == null || !node.isJsonObject()) {
                    return null;
                }
                node = node.getAsJsonObject().get(key);
            }
        }
        return node == null ? null : node.deepCopy();
    }

    private static JsonElement put(JsonElement node, String[] keys, int index, JsonElement value) {
        if (index == keys.length) {
            return value;
        }
        if (value == null && (node == null || !node.isJsonObject())) {
            return node;
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement child = put(object.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            object.remove(keys[index]);
        } else {
            object.add(keys[index], child);
        }
        return object.size() == 0 ? null : object;
    }

    /**
     * Drops nulls and empty objects, as the database keeps no empty nodes.
     */
    private static JsonElement prune(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            for (String key : new ArrayList<>(object.keySet())) {
                JsonElement child = prune(object.get(key));
                if (child == null) {
                    object.remove(key);
                } else {
                    object.add(key, child);
                }
            }
            return object.size() == 0 ? null : object;
        }
        return value;
    }

    private void deliver(final Registration registration, final JsonElement value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onDataChange(
                            new DataSnapshot(keyOf(registration.path), value, gson));
                }
            }
        });
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
