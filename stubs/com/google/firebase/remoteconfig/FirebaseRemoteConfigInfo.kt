// Stand-in for Firebase Remote Config (not served here): the state of the Remote Config instance.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigInfo internal constructor() {
    var configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        internal set
}
