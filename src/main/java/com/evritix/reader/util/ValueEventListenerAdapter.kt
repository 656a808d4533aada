/*
 * Adapts a Kotlin lambda to ValueEventListener and passes each snapshot to the handler.
 */
package com.evritix.reader.util

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ValueEventListenerAdapter(val handler: (DataSnapshot) -> Unit) : ValueEventListener {
    override fun onDataChange(data: DataSnapshot) {
        handler.invoke(data)
    }

    /**
     * Cancellation does nothing, so the handler never sees errors.
     */
    override fun onCancelled(error: DatabaseError) {}
}
