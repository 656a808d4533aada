/*
 * Creates an email and password account through FirebaseAuth and reports the outcome in fbUser.
 * Success reports the current user and failure reports the exception message.
 */
package com.evritix.reader.screen.signup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.evritix.reader.util.VMState
import com.evritix.reader.util.setError
import com.evritix.reader.util.setSuccess

class SignUpViewModel : ViewModel() {

    private var fbAuth: FirebaseAuth = FirebaseAuth.getInstance()
    val fbUser = MutableLiveData<VMState<FirebaseUser>>()

    fun signUpWithEmail(activity: SignUpActivity, email: String, password: String) {
        // Passing the activity ties the completion listener to its lifecycle, so the callback is
        // removed once the activity stops.
        fbAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        // Read after success, when Firebase has already signed the new account in.
                        fbUser.setSuccess(fbAuth.currentUser)
                    } else {
                        fbUser.setError(task.exception?.message)
                    }
                }
    }
}
