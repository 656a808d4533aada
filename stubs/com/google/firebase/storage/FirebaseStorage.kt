// Stand-in for Cloud Storage for Firebase (not served here): files are kept on this device under
// the app's files folder (firebase-storage/<path>).
package com.google.firebase.storage

class FirebaseStorage private constructor() {

    val reference: StorageReference get() = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}
