// Stands in for the Firebase Realtime Database DataSnapshot: an unchanging copy of the value at a
// reference, read back as plain values, maps, lists or beans.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Mapper.fromTree(node, Object.class);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // A value that can't be made into type throws IllegalStateException from Mapper, where
        // Firebase throws DatabaseException.
        return (T) Mapper.fromTree(node, type);
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        String[] below = Arrays.copyOfRange(child.path, ref.path.length, child.path.length);
        return new DataSnapshot(child, Mapper.at(node, below));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
