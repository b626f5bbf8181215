/*
 * Implements Kotlin property delegation over SharedPreferences. getValue and setValue ignore the
 * property and use the key given at construction, both as the preferences file name and as the
 * entry name inside that file. Reads and writes dispatch on the runtime type of the default or the
 * new value to the matching typed getter or putter.
 */
package vic.tools.random.pick.prefs

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(val key: String, private val defaultValue: T, context: Context) {
    // Each key is stored in a preferences file of its own name
    val preferences: SharedPreferences by lazy {
        context.getSharedPreferences(key, Context.MODE_PRIVATE)
    }

    private fun readValue(name: String, default: T): T {
        with(preferences) {
            // A null default matches no branch and throws IllegalArgumentException, as does any
            // type outside the five listed.
            val result: Any? = when (default) {
                is Long -> getLong(name, default)
                is String -> getString(name, default)
                is Int -> getInt(name, default)
                is Boolean -> getBoolean(name, default)
                is Float -> getFloat(name, default)
                else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
            }
            @Suppress("UNCHECKED_CAST")
            return result!! as T
        }
    }

    private fun writeValue(name: String, value: T) {
        val editor = preferences.edit()
        // Each put returns the editor, so apply() runs on it after the matching branch. apply()
        // updates memory at once and writes to disk in the background.
        when (value) {
            is Long -> editor.putLong(name, value)
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Float -> editor.putFloat(name, value)
            else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
        }.apply()
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(key, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(key, value)
    }
}
