/*
 * Keeps the calling activity, a database reference and a user model that both start null, and the
 * FirebaseAuth instance fetched at construction.
 */
package com.evritix.reader.api

import android.app.Activity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.evritix.reader.data.model.UserModel

class FireBaseApiServices(private val callingActivity: Activity) {
    private var mDatabase: DatabaseReference? = null
    private var user: UserModel? = null
    private var fbAuth: FirebaseAuth = FirebaseAuth.getInstance()
}
