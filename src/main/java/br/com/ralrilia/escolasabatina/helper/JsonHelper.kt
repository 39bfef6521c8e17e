/*
 * Builds JSON request bodies from user fields and parses server response strings into AuthResult,
 * GetResult or a flattened user JSONObject. Each builder opens one object on a JSONStringer, adds
 * key-value pairs, closes it and returns its text. Each parser reads the string into a JSONObject
 * and checks for an error marker key. If the key is present, it returns the error code and message
 * with null data fields; otherwise it reads the data fields. The methods share no state and need
 * no call order.
 */
package br.com.ralrilia.escolasabatina.helper

import br.com.ralrilia.escolasabatina.model.AuthResult
import br.com.ralrilia.escolasabatina.model.GetResult
import br.com.ralrilia.escolasabatina.util.Constants
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer

object JsonHelper {
    @JvmStatic
    fun getSignUp(name: String, lastname: String, username: String, password: String): String{
        // run returns endObject(), which is the same stringer, so stringer holds the finished
        // object; endObject must come last so the object is closed before toString.
        val stringer = JSONStringer().run {

            `object`()
            key(Constants.USER_USERNAME).value(username)
            key(Constants.USER_PASSWORD).value(password)
            key(Constants.USER_FIRSTNAME_USER_MANAGER).value(name)
            key(Constants.USER_LASTNAME_USER_MANAGER).value(lastname)
            endObject()

        }

        return stringer.toString()
    }

    @JvmStatic
    fun getSignResponse(json: String?): AuthResult {
        // Text that is not a JSON object makes the constructor throw JSONException.
        val jsonObject = JSONObject(json)
        if(jsonObject.has("error")){
            // getInt and getString throw JSONException when their key is missing, even inside this
            // error branch.
            val errorCode = jsonObject.getInt(Constants.AUTH_CPB_TOKEN_ERROR)
            val errorMessage = jsonObject.getString(Constants.AUTH_CPB_TOKEN_MESSAGE_ERROR)
            return AuthResult(null,null,errorCode,errorMessage)
        }else{
            val cpbToken = jsonObject.getString(Constants.AUTH_CPB_TOKEN)
            val jwtToken = jsonObject.getString(Constants.AUTH_JWT_TOKEN)
            // A success result carries error code 0 and a null message beside both tokens.
            return AuthResult(cpbToken,jwtToken,0,null)
        }

    }

    @JvmStatic
    fun getUserJSONObject(response: String, firebaseUid: String): JSONObject?{
        val responseJsonObject = JSONObject(response)
        // Any response that holds "code" yields null instead of a user object.
        if (responseJsonObject.has("code")) return null

        // The output uses fixed literal key names, while the values are read through Constants
        // keys from the nested results object; firebaseUid is copied in unchanged, giving a flat
        // object with five keys.
        val signUpUserJsonStringer : JSONStringer = JSONStringer().run {
            `object`()
            key("USER_KEY_ID").value(responseJsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(
                Constants.AUTH_RESPONSE_ID))
            key("USER_EMAIL").value(responseJsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(
                Constants.AUTH_RESPONSE_EMAIL))
            key("USER_FIRSTNAME").value(responseJsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(
                Constants.AUTH_RESPONSE_NAME))
            key("USER_LASTNAME").value(responseJsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(
                Constants.AUTH_RESPONSE_LASTNAME))
            key("USER_FIREBASE_UID").value(firebaseUid)
            endObject()
        }

        // The stringer text is parsed again so callers receive a JSONObject rather than a string.
        return JSONObject(signUpUserJsonStringer.toString())
    }

    @JvmStatic
    fun getGetResponse(json: String?): GetResult{
        val jsonObject = JSONObject(json)
        // An error result fills all four data fields with null and keeps the response code and
        // message.
        if(jsonObject.has("code")){
            val errorCode = jsonObject.getInt(Constants.AUTH_RESPONSE_CODE)
            val errorMessage = jsonObject.getString(Constants.AUTH_RESPONSE_MESSAGE)
            return GetResult(null,null,null,null,errorCode,errorMessage)
        }else{

            // A missing results object or field throws JSONException rather than returning an
            // error result.
            val  id = jsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(Constants.AUTH_RESPONSE_ID)
            val lastName = jsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(Constants.AUTH_RESPONSE_LASTNAME)
            val name = jsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(Constants.AUTH_RESPONSE_NAME)
            val email = jsonObject.getJSONObject(Constants.AUTH_RESPONSE_RESULTS).getString(Constants.AUTH_RESPONSE_EMAIL)
            return GetResult(id,email,name,lastName,0,null)
        }
    }

    fun getSignUpResponse(json: String): String{
        return ""
    }

    @Throws(JSONException::class)
    fun getAuthPassaporte(username: String, password: String): String{

        val stringer = JSONStringer().run {
            `object`()
            // Only the two credentials are sent, with the same keys that the sign-up bodies use.
            key(Constants.USER_USERNAME).value(username)
            key(Constants.USER_PASSWORD).value(password)
            endObject()
        }
        return stringer.toString()
    }

    @Throws(JSONException::class)
    fun getRegisterJs(username: String, password: String, firstname: String, lastname: String): String{
        val stringer = JSONStringer().run {
            `object`()
            key(Constants.USER_USERNAME).value(username)
            key(Constants.USER_PASSWORD).value(password)
            key(Constants.USER_FIRSTNAME_USER_MANAGER).value(firstname)
            key(Constants.USER_LASTNAME_USER_MANAGER).value(lastname)
            // Unlike getSignUp, this body also carries the application key with the fixed
            // Constants.ApplicationUUID value.
            key(Constants.USER_APPLICATION).value(Constants.ApplicationUUID)
            endObject()
        }
        return stringer.toString()
    }
}
