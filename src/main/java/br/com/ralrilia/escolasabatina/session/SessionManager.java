/*
 * Keeps the logged-in User in a private SharedPreferences file that mirrors the UserDAO record.
 * getInstance hands out one process-wide instance built on the application context, though the
 * public constructor can also create separate ones. createSession saves through the DAO and copies
 * the saved user into the preferences. reloadSession copies the DAO's active user, getCurrentUser
 * reads the fields back, and isUserLogged depends only on the stored active flag. setLogoutUser
 * clears that flag in both the DAO and the preferences.
 */
package br.com.ralrilia.escolasabatina.session;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralrilia.escolasabatina.dao.UserDAO;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.util.Utils;

public class SessionManager {

	static SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SharedPreferences preferences;
    
    private UserDAO userDAO;
    private User user;
    
    private Context mContext;
	
	private static SessionManager mInstance;
	private static final String PREF_USER_SESSION = "br.com.ralrilia.escolasabatina.Session";

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context keeps the singleton from holding an Activity.
	 */
	public static synchronized SessionManager getInstance(Context context) {
        if (mInstance == null) {
        	mInstance = new SessionManager(context.getApplicationContext());
        }
        return mInstance;
    }
	
	public SessionManager(Context context) {
		this.mContext = context;
		preferences = this.mContext.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);
		editor = preferences.edit();
		userDAO = new UserDAO(mContext);
	}
	
	public void createSession(User _user) {
		
		// The user returned by the DAO is what gets stored. A null result leaves the preferences
		// and LASTEMAILLOGGED unchanged.
		User userSaved = userDAO.save(_user);
		
		if (userSaved!=null){
			editor.putLong("USER_KEY_ID", userSaved.getUserId());
			editor.putString("USER_EMAIL", userSaved.getEmail());
			editor.putString("USER_FIRSTNAME", userSaved.getFirstName());
			editor.putString("USER_LASTNAME", userSaved.getLastName());
			editor.putString("USER_SESSION", userSaved.getSession());
			editor.putString("USER_SESSIONKEY", userSaved.getSessionKey());
			editor.putBoolean("USER_ISACTIVE", userSaved.getIsActive());
			// commit writes synchronously, so a read right after createSession sees the new
			// values.
			editor.commit();

			//Save Key: LASTEMAILLOGGED
			Utils.saveToPreference(mContext, "LASTEMAILLOGGED", userSaved.getEmail());
		}
		
	}
	
	public void reloadSession() {
		// When the DAO has no active user, the preferences keep their previous values.
		User userSaved = userDAO.getUserIsActive();
		
		if (userSaved!=null){
			editor.putLong("USER_KEY_ID", userSaved.getUserId());
			editor.putString("USER_EMAIL", userSaved.getEmail());
			editor.putString("USER_FIRSTNAME", userSaved.getFirstName());
			editor.putString("USER_LASTNAME", userSaved.getLastName());
			editor.putString("USER_SESSION", userSaved.getSession());
			editor.putString("USER_SESSIONKEY", userSaved.getSessionKey());
			editor.putBoolean("USER_ISACTIVE", userSaved.getIsActive());
			editor.commit();
		}
		 
	}
	
	public User getCurrentUser() {
		
		User user = new User();
		
		if (preferences!=null){
			// Missing keys give id 0, empty strings and active false. On a fresh install,
			// getCurrentUser therefore returns an inactive user and isUserLogged is false.
			user.setUserId(preferences.getLong("USER_KEY_ID", 0));
			user.setSession(preferences.getString("USER_SESSION", ""));
			user.setSessionKey(preferences.getString("USER_SESSIONKEY", ""));
			user.setEmail(preferences.getString("USER_EMAIL", ""));
			user.setIsActive(preferences.getBoolean("USER_ISACTIVE", false));
			user.setFirstName(preferences.getString("USER_FIRSTNAME", ""));
			user.setLastName(preferences.getString("USER_LASTNAME", ""));
		}
		return user;
	}

	public User getCurrentUserSession() {

		prefs = mContext.getSharedPreferences(PREF_USER_SESSION, Context.MODE_PRIVATE);

		User user = new User();

		// Reads the same fields as getCurrentUser, but through preferences without a null check.
		user.setUserId(preferences.getLong("USER_KEY_ID", 0));
		user.setSession(preferences.getString("USER_SESSION", ""));
		user.setSessionKey(preferences.getString("USER_SESSIONKEY", ""));
		user.setEmail(preferences.getString("USER_EMAIL", ""));
		user.setIsActive(preferences.getBoolean("USER_ISACTIVE", false));
		user.setFirstName(preferences.getString("USER_FIRSTNAME", ""));
		user.setLastName(preferences.getString("USER_LASTNAME", ""));

		return user;
	}
	
	public boolean isUserLogged() {
		User user = getCurrentUser();
		// Logged-in state is this flag alone; a stored id or session does not count.
		return user.getIsActive();
	}
	
	/**
	 * The DAO record and the stored flag are marked inactive, so isUserLogged is false from now on.
	 */
	public void setLogoutUser() {
		User user = getCurrentUser();
		user.setIsActive(false);
		if (userDAO!=null)
			userDAO.save(user);
		// Only the flag is rewritten, so the other stored fields remain after logout.
		editor.putBoolean("USER_ISACTIVE", false).commit();
	}
}
