// Stand-in for Firebase's FirebaseApp: there is no Firebase project to reach here, so
// initialising only records that it was done.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    /**
     * Never null here; Firebase gives null without its config.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
