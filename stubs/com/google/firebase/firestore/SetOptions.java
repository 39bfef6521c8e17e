// Stand-in for Firestore's SetOptions: merge() keeps the fields that a write does not name, the
// only kind of write the app makes.
package com.google.firebase.firestore;

public class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
