/*
 * Writes and reads one private preferences file and picks the typed call from the runtime type of
 * the value or default; any other type is kept as its toString text.
 */
package com.fensania.bianjie.utils

import android.content.Context

/**
 * Keeps small values in the app's shared preferences; the type read back follows the default's.
 */
object SharedPreferencesUtils {
    private const val FILE_NAME = "bianjie"

    @JvmStatic
    fun setParam(ctx: Context, key: String, value: Any) {
        val editor = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        // Example: setParam(ctx, "n", 5) stores an Int, while a Double goes through putString as
        // text.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and writes to disk later without blocking the caller.
        editor.apply()
    }

    @JvmStatic
    fun getParam(ctx: Context, key: String, default: Any): Any {
        val sp = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        // A default of another type than the stored one throws ClassCastException, for example an
        // Int default for a value saved as a String.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            is Long -> sp.getLong(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }
}
