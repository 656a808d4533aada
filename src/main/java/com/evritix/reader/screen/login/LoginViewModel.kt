/*
 * Signs a user in with email and password through Firebase Authentication and posts the result to
 * fbUser: the current user on success, or the exception message (which may be null) on failure.
 */
package com.evritix.reader.screen.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.evritix.reader.util.VMState
import com.evritix.reader.util.setError
import com.evritix.reader.util.setSuccess

class LoginViewModel : ViewModel() {

    private var fbAuth: FirebaseAuth = FirebaseAuth.getInstance()
    val fbUser = MutableLiveData<VMState<FirebaseUser>>()

    /**
     * The listener is bound to the activity, so it is removed if that activity stops before
     * sign-in completes.
     */
    fun loginWithEmail(activity: LoginActivity, email: String, password: String) {
        fbAuth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    fbUser.setSuccess(fbAuth.currentUser)
                } else {
                    fbUser.setError(task.exception?.message)
                }
            }
    }
}
