// Stand-in for Firebase Realtime Database (not served here): callback for the data at a location.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
