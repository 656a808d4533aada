// Stand-in for Firebase Remote Config (not served here): the settings given to setConfigSettings.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor(val isDeveloperModeEnabled: Boolean) {

    class Builder {
        private var developerMode = false

        fun setDeveloperModeEnabled(enabled: Boolean): Builder = apply { developerMode = enabled }

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(developerMode)
    }
}
