// Stand-in for Firebase Authentication (not served here): the signed-in account of the in-memory
// FirebaseAuth.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

open class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    private val account: FirebaseAuth.Account
) {
    open val uid: String get() = account.uid
    open val email: String? get() = account.email

    /**
     * No recent sign-in is required here, unlike Firebase.
     */
    open fun updateEmail(email: String): Task<Void> = auth.changeEmail(account, email)

    open fun reauthenticate(credential: AuthCredential): Task<Void> = auth.checkCredential(account, credential)
}
