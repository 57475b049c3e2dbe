/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (not served): the data at one location
 * of the in-process tree, as it was when the listener was told.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final JsonElement value;
    private final Gson gson;

    DataSnapshot(String key, JsonElement value, Gson gson) {
        this.key = key;
        this.value = value;
        this.gson = gson;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * The last key of the location, null at the root.
     */
    public String getKey() {
        return key;
    }

    /**
     * The direct children, ordered by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            List<String> keys = new ArrayList<>(object.keySet());
            Collections.sort(keys);
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, object.get(childKey), gson));
            }
        }
        return children;
    }

    /**
     * The data turned into valueType with Gson, or null when there is none.
     */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }
}
