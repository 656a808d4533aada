// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree.
package com.google.firebase.database

import com.google.android.gms.tasks.Task

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    /**
     * Keys holding '.', '#', '$', '[' or ']' are accepted here, unlike Firebase, which throws.
     */
    fun child(pathString: String): DatabaseReference = DatabaseReference(database, path + split(pathString))

    fun setValue(value: Any?): Task<Void> = database.write(mapOf(path to value))

    // Only the given keys (which may be slash paths) change; other children stay.
    fun updateChildren(update: Map<String, Any?>): Task<Void> =
        database.write(update.entries.associate { path + split(it.key) to it.value })

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener, keep = true)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(path, listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.listen(path, listener, keep = false)
    }

    private fun split(pathString: String) = pathString.split('/').filter { it.isNotEmpty() }
}
