/*
 * Gives user-account helpers around one lazily created instance: getUID reads the signed-in
 * Firebase user's id, and signUp turns the new user's details into JSON and posts it through
 * HttpClient. Static fields are shared by every caller for the life of the process.
 */
package br.com.ralrilia.escolasabatina.util;

import android.content.Context;

import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.service.HttpClient;

import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserManagerSingleton {

    static final String PREF_USER_SESSION = "br.com.ralrilia.reader.session";
    static Boolean doRestorePurchases = false;

    public static void setRestorePurchases(Boolean doIt) {
        doRestorePurchases = doIt;
    }

    /**
     * Assumes a signed-in Firebase user, because otherwise getCurrentUser returns null and this
     * throws NullPointerException.
     */
    public static String getUID() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static UserManagerSingleton mInstance;

    private UserManagerSingleton(Context aContext) {
    }

    /**
     * synchronized stops two threads from each building an instance, and the Context is used only
     * on the first call.
     */
    public static synchronized UserManagerSingleton getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new UserManagerSingleton(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Posts to Constants.URLSIGNUP, whose value was fixed from BASEREQUESTURL when Constants
     * loaded. A failed request is reported through CustomCenterListener's create-login callback.
     */
    public static void signUp(final String firstName, final String lastName, final String email, final String password) {
        ConvertHelper c = new ConvertHelper();
        String json = c.getSignUp(firstName, lastName, email, password);
        // signUp's own return says nothing about the outcome, which is known only inside this
        // Callback.
        new HttpClient().postAsync(Constants.URLSIGNUP, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CustomCenterListener.getInstance().resultReturnedCreate(false);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP reply, error statuses included, and calls
                // onFailure only when no reply arrives. Closing the response releases the
                // connection, and the body is never read.
                response.close();
            }
        });
    }

}
