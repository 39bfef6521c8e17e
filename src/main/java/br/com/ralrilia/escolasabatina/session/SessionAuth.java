package br.com.ralrilia.escolasabatina.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.ralrilia.escolasabatina.activity.LoginActivity;

import java.util.HashMap;

/**
 * Keeps login state in the "UserSession" preference file, apart from SessionManager's file.
 */
public class SessionAuth {

    static SharedPreferences prefs;
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    private static final String PREF_USER_SESSION = "UserSession";

    // Session Variables
    private static final String IS_USER_LOGGED = "IsUserLogged";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ID = "id";

    public SessionAuth(Context context){
        // Create Shared Preference in private mode
        this.context = context;
        preferences = context.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
        // The static readers (getUserSessionApp, getUserSessionID) use the same file.
        prefs = preferences;
        // One editor serves the object's lifetime; every write ends with commit, which writes
        // synchronously.
        editor = preferences.edit();
    }

    public void createUserSession(String id, String name, String email){
        // Store login value as TRUE
        editor.putBoolean(IS_USER_LOGGED, true);

        // Store ID, Name, Email
        editor.putString(KEY_ID, id);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);

        // Commit changes
        editor.commit();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start LoginActivity from a non-Activity context.
     */
    public void checkUserSession(){
        // Check login status
        if(!this.isUserLogged()){
            // This user is not logged, so redirect
            Intent i = new Intent(context, LoginActivity.class);
            // Closing all activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Launch activity
            context.startActivity(i);
        }
    }

    /**
     * Keys never stored come back as null values.
     */
    public HashMap<String, String> getUserSession(){
        HashMap<String, String> user = new HashMap<String, String>();
        // Get user id
        user.put(KEY_ID, preferences.getString(KEY_ID, null));
        // Get user name
        user.put(KEY_NAME, preferences.getString(KEY_NAME, null));
        // Get user email
        user.put(KEY_EMAIL, preferences.getString(KEY_EMAIL, null));
        // return user
        return user;
    }

    public static HashMap<String, String> getUserSessionApp(){
        HashMap<String, String> user = new HashMap<String, String>();
        // Get user id
        user.put(KEY_ID, prefs.getString(KEY_ID, null));
        // Get user name
        user.put(KEY_NAME, prefs.getString(KEY_NAME, null));
        // Get user email
        user.put(KEY_EMAIL, prefs.getString(KEY_EMAIL, null));
        return user;
    }

    /**
     * clear removes every key in this file, including the logged-in flag.
     */
    public void logoutUserSession(){
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(context, LoginActivity.class);
        // Closing all activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Start login activity
        context.startActivity(i);
    }

    /**
     * Requires a numeric id in the stored session; parseInt throws NumberFormatException on a
     * missing or non-numeric id.
     */
    public static Integer getUserSessionID(){
        Integer intId;

        HashMap<String,String> userSession = getUserSessionApp();
        if (userSession != null){
            intId = Integer.parseInt(userSession.get(KEY_ID));
        } else {
            intId=0;
        }

        return intId;
    }


    /**
     * False until createUserSession has stored the flag.
     */
    public boolean isUserLogged(){
        return preferences.getBoolean(IS_USER_LOGGED, false);
    }

}
