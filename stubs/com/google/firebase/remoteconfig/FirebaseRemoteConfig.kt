// Stand-in for Firebase Remote Config (not served here): there is no Remote Config server, so every
// fetch fails and no values are ever set.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class FirebaseRemoteConfig private constructor() {

    val info = FirebaseRemoteConfigInfo()

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        info.configSettings = settings
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> =
        Tasks.forException(FirebaseException("No Remote Config server is available."))

    fun activateFetched(): Boolean = false

    fun getBoolean(key: String): Boolean = false

    fun getString(key: String): String = ""

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig = instance ?: FirebaseRemoteConfig().also { instance = it }

        /** Drops the settings given so far (one JVM runs many tests). */
        @JvmStatic
        @Synchronized
        fun clear() {
            instance = null
        }
    }
}
