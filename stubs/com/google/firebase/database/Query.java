// Stand-in for Firebase Realtime Database's Query: see FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String childKey) {
        return new Query(database, path, childKey, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    // The value at the path; with orderByChild(k).equalTo(v), only the children whose k is v.
    DataSnapshot snapshot() {
        Object value = database.read(path);
        // Matches come in key order, not sorted by the child value as the real orderByChild sorts
        // them.
        if (orderBy != null && equalTo != null && value instanceof Map) {
            Map<String, Object> matches = new TreeMap<>();
            for (Map.Entry<String, Object> child : FirebaseDatabase.castMap(value).entrySet()) {
                Object key = FirebaseDatabase.walk(child.getValue(), FirebaseDatabase.segments(orderBy));
                if (equalTo.equals(key)) {
                    matches.put(child.getKey(), child.getValue());
                }
            }
            value = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }
}
