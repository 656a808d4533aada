// Stand-in for Firebase Realtime Database (not served here): a copy of the data at one location.
package com.google.firebase.database

import com.google.gson.Gson

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun exists(): Boolean = value != null

    // Maps are turned into the requested class through Gson, by field name.
    fun <T> getValue(valueType: Class<T>): T? {
        val data = value ?: return null
        if (valueType.isInstance(data)) return valueType.cast(data)
        val gson = Gson()
        // Gson fills fields without the public no-argument constructor that Firebase requires.
        return gson.fromJson(gson.toJsonTree(data), valueType)
    }
}
