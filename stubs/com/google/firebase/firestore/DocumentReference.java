// Stand-in for Firestore's DocumentReference: reads and writes one document of the in-memory
// store. set() with SetOptions.merge() writes only the given fields.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String collection;
    private final String name;

    DocumentReference(FirebaseFirestore store, String collection, String name) {
        this.store = store;
        this.collection = collection;
        this.name = name;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (store) {
            Map<String, Object> data = documents().get(name);
            return Task.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }
    }

    /**
     * The options are not read, and putAll replaces a nested map field whole, where Firestore's
     * merge() also merges inside nested maps.
     */
    public Task<Void> set(Map<String, ?> data, SetOptions options) {
        synchronized (store) {
            Map<String, Object> document = documents().get(name);
            if (document == null) {
                document = new HashMap<>();
                documents().put(name, document);
            }
            document.putAll(data);
            return Task.forResult(null);
        }
    }

    private Map<String, Map<String, Object>> documents() {
        Map<String, Map<String, Object>> documents = store.collections.get(collection);
        if (documents == null) {
            documents = new HashMap<>();
            store.collections.put(collection, documents);
        }
        return documents;
    }
}
