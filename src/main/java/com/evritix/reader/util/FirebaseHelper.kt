/*
 * Wraps Firebase Auth, the Realtime Database and Storage for the signed-in user, whose data sits
 * under users/<uid> in the database. Each update method starts an async task and calls onSuccess
 * only when the task succeeds. On failure it shows the exception message as a short toast on the
 * given activity. The three references are fetched once per helper, and mStorage is not used by
 * these methods.
 */
package com.evritix.reader.util

import android.app.Activity
import android.widget.Toast
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

class FirebaseHelper(private val activity: Activity) {
    val mAuth: FirebaseAuth = FirebaseAuth.getInstance()
    val mDatabase: DatabaseReference = FirebaseDatabase.getInstance().reference
    val mStorage: StorageReference = FirebaseStorage.getInstance().reference

    fun updateUserPhoto(photoUrl: String, onSuccess: () -> Unit) {
        val firebaseUser = mAuth.currentUser

        // The uid is read when the call is made, so whoever is signed in at that moment decides
        // the path.
        mDatabase.child("users/${firebaseUser?.uid}/photo").setValue(photoUrl).addOnCompleteListener {
            if (it.isSuccessful) {
                onSuccess()
            } else {
                // A failure with no exception or no message shows nothing, and onSuccess is not
                // called either.
                it.exception?.message?.let {
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun updateUser(updates: Map<String, Any?>, onSuccess: () -> Unit) {
        val firebaseUser = mAuth.currentUser

        // With no signed-in user nothing is written, and neither the callback nor a toast happens.
        firebaseUser?.let {
            firebaseUser.uid?.let {
                // updateChildren sets only the given keys under users/<uid> and leaves the other
                // children as they are; a null value removes that child.
                mDatabase.child("users").child(it).updateChildren(updates.toMutableMap()).addOnCompleteListener {
                    if (it.isSuccessful) {
                        onSuccess()
                    } else {
                        it.exception?.message?.let {
                            Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    fun updateEmail(email: String, onSuccess: () -> Unit) {
        val firebaseUser = mAuth.currentUser

        // Without a signed-in user the chain stops at the first ?. and no request is sent.
        firebaseUser?.updateEmail(email)?.addOnCompleteListener {
            if (it.isSuccessful) {
                onSuccess()
            } else {
                it.exception?.message?.let {
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun reauthenticate(credential: AuthCredential, onSuccess: () -> Unit) {
        val firebaseUser = mAuth.currentUser

        firebaseUser?.reauthenticate(credential)?.addOnCompleteListener {
            if (it.isSuccessful) {
                onSuccess()
            } else {
                it.exception?.message?.let {
                    Toast.makeText(activity, it, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Needs a signed-in user; otherwise the !! throws NullPointerException.
     */
    fun currentUserReference(): DatabaseReference = mDatabase.child("users")
            .child(mAuth.currentUser!!.uid)
}
