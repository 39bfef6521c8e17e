/*
 * Signs the user up, in, out, or in anonymously, and keeps the resulting session in preferences.
 * Sign-up and sign-in post credentials to a remote service, use the returned jwt for a Firebase
 * custom-token sign-in, store the tokens, then fetch the profile with the returned token and store
 * it too. Every outcome ends in one CustomCenterListener.resultReturned call carrying a success
 * flag, the profile JSON and the Firebase uid. All methods share the single Context stored by
 * instance(), so that call must come first. The toasts cast it to Activity, and getUserSession and
 * isSignedIn read the stored session back.
 */
package br.com.ralrilia.escolasabatina.util

import android.app.Activity
import android.content.Context
import android.util.Log
import br.com.ralrilia.escolasabatina.helper.JsonHelper
import br.com.ralrilia.escolasabatina.helper.PreferenceHelper
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener
import br.com.ralrilia.escolasabatina.model.AuthResult
import br.com.ralrilia.escolasabatina.model.GetResult
import br.com.ralrilia.escolasabatina.model.UserSession
import br.com.ralrilia.escolasabatina.service.HttpClient
import br.com.ralrilia.escolasabatina.util.Constants.HAS_LOGGED
import br.com.ralrilia.escolasabatina.util.Constants.NEW_USER
import br.com.ralrilia.escolasabatina.util.Constants.USER_ANONYMOUS
import br.com.ralrilia.escolasabatina.util.Constants.USER_AUTOSIGNIN
import br.com.ralrilia.escolasabatina.util.Constants.USER_CPBTOKEN
import br.com.ralrilia.escolasabatina.util.Constants.USER_JWTTOKEN
import br.com.ralrilia.escolasabatina.util.Constants.USER_KEY_LASTNAME
import br.com.ralrilia.escolasabatina.util.Constants.USER_NAME
import br.com.ralrilia.escolasabatina.util.Constants.USER_UID
import br.com.ralrilia.escolasabatina.util.Constants.UrlAuthPassaportGetter
import br.com.ralrilia.escolasabatina.util.Constants.isLogged
import br.com.ralrilia.escolasabatina.util.extension.toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

object UserManager {

    /**
     * Name of the preferences file that getUserSession reads every session value from.
     */
    const val PREF_USER_SESSION = "br.com.ralrilia.escolasabatina.session"

    /**
     * Set only through instance(); methods that use it with !! or as Activity throw if it was
     * never set.
     */
    private var context: Context? = null

    /**
     * Nothing in this object reads this flag; it is only exposed for other code to set and check.
     */
    var doRestorePurchases = false

    fun setRestorePurchases(value: Boolean) {
        doRestorePurchases = value
    }

    @JvmStatic
    fun getUID(): String {
        // Throws when no Firebase user is signed in, anonymous users included, so call it only
        // after auth(), signIn or signUp has succeeded.
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    @JvmStatic
    fun instance(context: Context?): UserManager {

        // The !! turns a null argument into an immediate exception. The value is kept for every
        // later call, and the toast paths need it to be an Activity.
        UserManager.context = context!!

        return this@UserManager
    }

    @JvmStatic
    fun signUp(name: String, lastname: String, username: String, password: String) {
        // Captured by the nested callbacks. It turns true only once the profile request succeeds,
        // so every earlier failure reports false.
        var sucesso = false
        val strJson : String = JsonHelper.getSignUp(name, lastname, username, password)

        HttpClient.getInstance.postAsync(Constants.URLSIGNUP, strJson,  object: Callback {
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val jsonResponse = JsonHelper.getSignResponse(response.body!!.string())
                    // Zero means the service accepted the sign-up; any other code shows
                    // errorMessage and reports false.
                    if (jsonResponse.error == 0){
                        // The token is the one the profile request uses. The jwt, by contrast, is
                        // only given to Firebase.
                        val token = jsonResponse.token
                        // Firebase sign-in must finish before persistData, because persistData
                        // reads currentUser!!.uid.
                        FirebaseAuth.getInstance().signInWithCustomToken(jsonResponse.jwt)
                                .addOnSuccessListener {

                                    // The tokens are stored before the profile is fetched. If that
                                    // fetch then fails, they stay stored, with anonymous false,
                                    // while the listener receives false.
                                    persistData(jsonResponse)

                                    // The token is appended straight to the URL, so a token "abc"
                                    // requests UrlAuthPassaportGetter followed by "abc".
                                    HttpClient.getInstance.getAsync(Constants.UrlAuthPassaportGetter + token, object: Callback {
                                        override fun onFailure(call: Call, e: IOException) {
                                            // The callback may arrive off the main thread, so each
                                            // toast is posted through runOnUiThread.
                                            Log.d(UserManager::class.simpleName, "Erro de Comunicação com a CPB")
                                            (context as Activity).runOnUiThread {
                                                (context as Activity).toast("Erro de Comunicação com a CPB")
                                            }
                                            CustomCenterListener.getInstance().resultReturned(sucesso, "", "")
                                        }
                                        override fun onResponse(call: Call, response: Response) {

                                            if (response.isSuccessful) {
                                                // Set before the body is read, so a parse failure
                                                // after this point cannot report false.
                                                sucesso = true
                                                val strJsonProfile = response.body!!.string()
                                                val jsonResponseProfile: GetResult = JsonHelper.getGetResponse(strJsonProfile)

                                                persistData(jsonResponseProfile)

                                                // On success the listener gets true, the raw profile
                                                // JSON and the uid that Firebase just signed in.
                                                CustomCenterListener.getInstance().resultReturned(sucesso, strJsonProfile, FirebaseAuth.getInstance().currentUser!!.uid)
                                            } else {
                                                // The body is never read on this path, so the
                                                // response is closed here to release it.
                                                response.close()
                                                (context as Activity).runOnUiThread {
                                                    (context as Activity).toast("Falha ao recuperar dados do usuário.")
                                                }
                                                CustomCenterListener.getInstance().resultReturned(sucesso, "", "")
                                            }
                                        }
                                    })

                                }.addOnFailureListener {

                                    (context as Activity).runOnUiThread {
                                        (context as Activity).toast("Erro de Autenticação com o Firebase")
                                    }
                                    // The listener hears of the failure before NEW_USER is set to
                                    // false.
                                    CustomCenterListener.getInstance().resultReturned(sucesso, "", "")

                                    PreferenceHelper.saveCustomData(UserManager.context, NEW_USER, false)

                                }
                    }
                    else {
                        (context as Activity).runOnUiThread {
                            (context as Activity).toast(jsonResponse.errorMessage)
                        }
                        Log.e("Signup Error", jsonResponse.errorMessage)
                        // A rejected sign-up reports false with empty strings, like a connection
                        // error.
                        CustomCenterListener.getInstance().resultReturned(sucesso, "", "")
                    }
                } else {
                    // An error status is reported like a failed connection.
                    response.close()
                    // The status code ends up in the exception text, e.g. a 500 reply gives "HTTP
                    // 500", but onFailure logs a fixed message and ignores e.
                    onFailure(call, IOException("HTTP " + response.code))
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.simpleName, "Error CPB Comunication")
                (context as Activity).runOnUiThread {
                    (context as Activity).toast("Erro de Comunicação com a CPB")
                }
                // Empty strings in the profile and uid positions mark every failed result.
                CustomCenterListener.getInstance().resultReturned(sucesso, "", "")
            }

        })
    }

    @JvmStatic
    fun signIn(username : String, password : String) {

        // Plays the same role as sucesso in signUp: false on every path except a successful
        // profile fetch.
        var resultado = false
        var profileResponse : Response? = null
        // The credentials go out as a JSON body built by JsonHelper, posted to URLSIGN.
        val strJson : String = JsonHelper.getAuthPassaporte(username, password)

        HttpClient.getInstance.postAsync(Constants.URLSIGN, strJson, object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.d(UserManager::class.simpleName, "Erro de Comunicação com a CPB")
                (context as Activity).runOnUiThread {
                    (context as Activity).toast("Erro de Comunicação com a CPB")
                }
                CustomCenterListener.getInstance().resultReturned(resultado, "", "")
            }

            override fun onResponse(call: Call, response: Response) {

                if (response.isSuccessful) {
                    // The body can be read only once, so it is parsed straight into an AuthResult.
                    val jsonResult: AuthResult = JsonHelper.getSignResponse(response.body!!.string())
                    val tokenCPB = jsonResult.token
                    // The outcome is judged by hasError(), whereas signUp compares error to 0.
                    if (!jsonResult.hasError()) {
                        FirebaseAuth.getInstance().signInWithCustomToken(jsonResult.jwt)
                                .addOnSuccessListener {
                                    PreferenceHelper.saveCustomData(UserManager.context, USER_ANONYMOUS, false)

                                    persistData(jsonResult)

                                    // The same profile request as in signUp, keyed by the CPB
                                    // token from the sign-in reply.
                                    HttpClient.getInstance.getAsync(UrlAuthPassaportGetter + tokenCPB, object : Callback {
                                        override fun onFailure(call: Call, e: IOException) {
                                            Log.d(UserManager::class.simpleName, "Erro de Comunicação com a CPB")
                                            (context as Activity).runOnUiThread {
                                                (context as Activity).toast("Erro de Comunicação com a CPB")
                                            }
                                            CustomCenterListener.getInstance().resultReturned(resultado, "", "")
                                        }

                                        override fun onResponse(call: Call, response: Response) {

                                            if (response.isSuccessful) {
                                                resultado = true
                                                profileResponse = response
                                                val strJsonProfile = response.body!!.string()
                                                strJsonProfile?.let {
                                                    val jsonResponseProfile: GetResult = JsonHelper.getGetResponse(it)

                                                    persistData(jsonResponseProfile)

                                                    // The listener gets the profile JSON string and the
                                                    // uid from the Firebase sign-in that just succeeded.
                                                    CustomCenterListener.getInstance().resultReturned(resultado, it, FirebaseAuth.getInstance().currentUser!!.uid)
                                                }
                                            } else {
                                                response.close()
                                                (context as Activity).runOnUiThread {
                                                    (context as Activity).toast("Falha ao recuperar dados do usuário.")
                                                }
                                                // A non-success profile reply still leaves the
                                                // tokens written by persistData in place.
                                                CustomCenterListener.getInstance().resultReturned(resultado, "", "")
                                            }
                                        }
                                    })

                                }.addOnFailureListener {

                                    Log.e("Login Error", "Erro de Autenticação com o Firebase")
                                    (context as Activity).runOnUiThread {
                                        (context as Activity).toast("Erro de Autenticação com o Firebase")
                                    }
                                    CustomCenterListener.getInstance().resultReturned(resultado, "", "")

                                    // NEW_USER is set to false here as well, after the failure has
                                    // been reported.
                                    PreferenceHelper.saveCustomData(UserManager.context, NEW_USER, false)

                                }
                    } else {
                        (context as Activity).runOnUiThread {
                            (context as Activity).toast(jsonResult.errorMessage)
                        }
                        // The service's own errorMessage is shown to the user, and the listener
                        // gets false.
                        CustomCenterListener.getInstance().resultReturned(resultado, "", "")
                    }
                } else {
                    // An error status is reported like a failed connection.
                    response.close()
                    // As in signUp, an HTTP error status goes through the same path as a network
                    // failure.
                    onFailure(call, IOException("HTTP " + response.code))
                }
            }
        })

    }

    /**
     * Needs a signed-in Firebase user, because it reads currentUser!!.uid. Besides the
     * PreferenceHelper values, it sets isLogged and USER_UID through Utils.saveToPreference.
     */
    fun persistData(authResult: AuthResult){

        PreferenceHelper.saveCustomData(context, USER_CPBTOKEN, authResult.token)
        PreferenceHelper.saveCustomData(context, USER_JWTTOKEN, authResult.jwt)
        PreferenceHelper.saveCustomData(context, USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
        Log.e("UID", FirebaseAuth.getInstance().currentUser!!.uid)
        PreferenceHelper.saveCustomData(context, USER_AUTOSIGNIN, true)
        PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", true)
        PreferenceHelper.saveCustomData(context, USER_ANONYMOUS, false)

        Utils.saveToPreference(context!!, isLogged, true)
        Utils.saveToPreference(context!!, USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    /**
     * Blanks the tokens and profile fields and marks the session anonymous. USER_AUTOSIGNIN stays
     * true and the Utils.saveToPreference values are left alone.
     */
    fun clearData(){
        PreferenceHelper.saveCustomData(context, USER_CPBTOKEN, "")
        PreferenceHelper.saveCustomData(context, USER_JWTTOKEN, "")
        PreferenceHelper.saveCustomData(context, USER_UID, "")
        PreferenceHelper.saveCustomData(context, USER_AUTOSIGNIN, true)
        PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", false)
        // True is also the value getUserSession falls back to when nothing is stored.
        PreferenceHelper.saveCustomData(context, USER_ANONYMOUS, true)

        PreferenceHelper.saveCustomData(context, "USER_KEY_ID", "")
        PreferenceHelper.saveCustomData(context, "USER_EMAIL", "")
        PreferenceHelper.saveCustomData(context, USER_NAME, "")
        PreferenceHelper.saveCustomData(context, USER_KEY_LASTNAME, "")
    }

    /**
     * Called only after a successful profile fetch, to store the id, email and names from the
     * reply.
     */
    fun persistData(getResult: GetResult){

        PreferenceHelper.saveCustomData(context, "USER_KEY_ID", getResult.id)
        PreferenceHelper.saveCustomData(context, "USER_EMAIL", getResult.email)
        PreferenceHelper.saveCustomData(context, USER_NAME, getResult.nome)
        PreferenceHelper.saveCustomData(context, USER_KEY_LASTNAME, getResult.sobrenome)

    }

    fun signInRenew(){
        TODO("fazer processo de renovação de autenticação")
    }

    fun auth(){

        // Firebase is initialized with the stored context before its instance is used.
        FirebaseApp.initializeApp(context!!)
        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener {

            // Firebase Task listeners run on the main thread, so the toast is shown directly,
            // without runOnUiThread.
            context!!.toast("Entrou como Anônimo")
            // "-1" matches the default getUserSession returns for missing tokens, so an anonymous
            // session and one never stored read the same tokens.
            PreferenceHelper.saveCustomData(context, USER_CPBTOKEN, "-1")
            PreferenceHelper.saveCustomData(context, USER_JWTTOKEN, "-1")
            PreferenceHelper.saveCustomData(context, USER_UID, FirebaseAuth.getInstance().currentUser!!.uid)
            PreferenceHelper.saveCustomData(context, USER_AUTOSIGNIN, true)
            PreferenceHelper.saveCustomData(context, "USER_ISACTIVE", true)
            PreferenceHelper.saveCustomData(context, USER_ANONYMOUS, true)

        }.addOnFailureListener {
            context!!.toast("Verifique sua conexão!")
        }
    }

    fun verifyAccountExist() {
    }

    /**
     * Reads from the PREF_USER_SESSION preferences. Missing strings default to "-1", a missing
     * anonymous flag to true (nobody has signed in) and a missing autoSignIn to false.
     */
    fun getUserSession(): UserSession {
        // Each value reads customPrefs again, and every one of these reads requires instance() to
        // have set the context.
        val token = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString(USER_CPBTOKEN, "-1")
        val jwtToken = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString(USER_JWTTOKEN, "-1")
        val userId = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getString(USER_UID, "-1")
        val isAnonymous = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getBoolean(USER_ANONYMOUS, true)
        val autoSignIn = PreferenceHelper.customPrefs(context!!, PREF_USER_SESSION).getBoolean(USER_AUTOSIGNIN, false)
        // UserSession takes autoSignIn before isAnonymous, the reverse of the order they are read.
        return UserSession(token!!, jwtToken!!, userId!!, autoSignIn, isAnonymous)
    }

    /**
     * Only the anonymous flag is checked. With nothing stored it reads true, so this returns
     * false.
     */
    fun isSignedIn(): Boolean {
        val session = getUserSession()
        return session != null && !session.anonymous
    }

    @JvmStatic
    fun signOut(context: Context) {

        FirebaseAuth.getInstance().signOut()
        // Only Firebase and HAS_LOGGED change here; the tokens and the anonymous flag written by
        // persistData stay as they were.
        Utils.saveToPreference(context, HAS_LOGGED, false)
    }
}
