package cz.dorvezo.preferences

import android.content.Context
import android.content.SharedPreferences
import cz.dorvezo.ali.AndroidUtil

/**
 * A typed value in the app's preferences, stored under its name.
 */
class PreferenceKey<T>(val name: String, private val default: T) {
    @Suppress("UNCHECKED_CAST")
    fun get(): T = (preferences().all[name] ?: default) as T

    fun set(value: T) {
        preferences().edit().apply {
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                else -> putString(name, value as String?)
            }
        }.apply()
    }

    /** Stores a value given as text, converted to this key's type. */
    @Suppress("UNCHECKED_CAST")
    fun setText(text: String) = set(
        when (default) {
            is Boolean -> text.toBooleanStrict()
            is Int -> text.toInt()
            else -> text
        } as T
    )

    companion object {
        @JvmStatic
        fun preferences(): SharedPreferences =
            AndroidUtil.context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    }
}
