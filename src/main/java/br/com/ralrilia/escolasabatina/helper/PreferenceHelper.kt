package br.com.ralrilia.escolasabatina.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import kotlin.jvm.JvmStatic

/**
 * Nome do arquivo de preferências da sessão
 */
private const val KeyCustomSession = "br.com.ralrilia.escolasabatina.session"

object PreferenceHelper {

    fun customPrefs(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Executa [operation] no editor e aplica as alterações automaticamente
     */
    inline fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit){
        // apply updates memory at once and writes to disk in the background, so a failed write is
        // never reported.
        val editor = edit()
        operation(editor)
        editor.apply()
    }

    /**
     * Seta um par chave-valor ao analisar o tipo.
     * O valor nulo é salvo como String.
     */
    fun SharedPreferences.setValue(key: String, value: Any?){
        // The String? branch comes first and is the only one that matches null. Any type other
        // than the five listed throws.
        when(value){
            is String? -> edit { it.putString(key, value) }
            is Int -> edit { it.putInt(key, value) }
            is Boolean -> edit { it.putBoolean(key, value) }
            is Float -> edit { it.putFloat(key, value) }
            is Long -> edit { it.putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * finds value on given [key].
     * [T] is the type of value
     * @param defaultValue optional default value - will take null for strings, false for bool and -1 for numeric values if [defaultValue] is not specified
     */
    inline operator fun <reified T: Any> SharedPreferences.get(key: String, defaultValue: T? = null): T? {

        // The defaults above also apply when defaultValue has a different type, because as? yields
        // null then.
        return when(T::class){
            String::class -> getString(key, defaultValue as? String) as T?
            Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
            Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
            Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
            Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    @JvmStatic
    fun<T: Any> getCustomData(context: Context, key: String, aClass: Class<*>, defaultValue: T?): T?{
        val pref = customPrefs(context, KeyCustomSession)

        // Matches exact Class objects. Int::class.java is the primitive int class, so passing the
        // boxed Integer class falls through to the exception.
        return when(aClass){
            String::class.java -> pref.getString(key, defaultValue as? String?) as? T
            Boolean::class.java -> pref.getBoolean(key, defaultValue as? Boolean?: false) as? T
            Int::class.java -> pref.getInt(key, defaultValue as? Int? ?: -1) as T?
            Float::class.java -> pref.getFloat(key, defaultValue as? Float? ?: -1.0f) as? T
            Long::class.java -> pref.getLong(key, defaultValue as? Long? ?: -1) as? T
            else -> throw UnsupportedOperationException("Not yet implemented.")
        }
    }

    fun saveCustomData(context: Context?, key: String, value: Any?){
        // A null context fails here with NullPointerException.
        customPrefs(context!!, KeyCustomSession).setValue(key, value)
    }

    fun getCustomData(context: Context?, key: String, defaultValue: Any? = null): Any?{
        val pref = customPrefs(context!!, KeyCustomSession)

        // The stored value is returned as it is, whatever its type.
        return pref.all[key] ?: defaultValue
    }
}
