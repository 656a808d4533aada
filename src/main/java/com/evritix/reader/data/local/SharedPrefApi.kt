/*
 * Wraps one private SharedPreferences file behind typed getters and setters. Every write goes
 * through apply(), so the new value can be read at once while the disk write happens later. A list
 * is kept as one JSON string under its key, and Gson reads it back as a MutableList of the given
 * element class. The login flag and the two session keys are the only entries that clearSession
 * removes.
 */
package com.evritix.reader.data.local

import android.content.Context
import com.evritix.reader.app.AppConstant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's preferences: plain values, and lists kept as Gson JSON.
 */
class SharedPrefApi(context: Context) {
    private val prefs = context.getSharedPreferences("news_reader", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun contains(key: String): Boolean = prefs.contains(key)

    /**
     * Returns null when the key has never been written, before Gson is called.
     */
    fun <T> getList(key: String, type: Class<T>): MutableList<T>? {
        val json = prefs.getString(key, null) ?: return null
        return gson.fromJson(json, TypeToken.getParameterized(MutableList::class.java, type).type)
    }

    fun <T> putList(key: String, list: List<T>) = prefs.edit().putString(key, gson.toJson(list)).apply()

    fun isLogin(): Boolean = prefs.getBoolean(AppConstant.IS_LOGIN, false)

    /**
     * Drops the login flag and the stored user's name and e-mail.
     */
    fun clearSession() = prefs.edit()
        .remove(AppConstant.IS_LOGIN)
        .remove("userName")
        .remove("email")
        .apply()
}
