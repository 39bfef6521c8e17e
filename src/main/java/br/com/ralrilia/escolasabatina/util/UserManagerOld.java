/*
 * Holds one lazily created instance, a static restore-purchases flag and a reader for the Firebase
 * user id. The Context given to getInstance reaches the constructor but is not kept.
 */
package br.com.ralrilia.escolasabatina.util;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

class UserManagerOld {

    static final String PREF_USER_SESSION = "br.com.ralrilia.reader.session";

    static Boolean doRestorePurchases = false;

    public static void setRestorePurchases(Boolean doIt) {
        doRestorePurchases = doIt;
    }

    /**
     * Needs a signed-in Firebase user, because with none getCurrentUser returns null and this
     * throws NullPointerException.
     */
    public static String getUID() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static UserManagerOld mInstance;

    private UserManagerOld(Context aContext) {
    }

    public static synchronized UserManagerOld getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new UserManagerOld(context.getApplicationContext());
        }
        return mInstance;
    }

    public static void signUp(final String firstName, final String lastName, final String email, final String password) {
    }

}
