// Stand-in for Firebase Realtime Database (not served here): why a listener was cancelled.
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String, val details: String = "")
