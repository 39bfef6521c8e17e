// Stand-in for Cloud Firestore: a small working store kept in memory for the life of the process.
// Collections hold documents by name; each document is a map of fields.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    /**
     * Needs no FirebaseApp; Firestore throws when none is initialised.
     */
    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }
}
