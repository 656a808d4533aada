/*
 * Sign-up screen. It reuses the login form helper to call SignUpViewModel.signUpWithEmail. When a
 * new Firebase user arrives, it writes that user's record under users/<uid> with the e-mail and
 * the name derived from it, then starts the same session as login. Errors show as toasts, and
 * loading states are ignored.
 */
package com.evritix.reader.screen.signup

import android.os.Bundle
import com.evritix.reader.R
import com.evritix.reader.data.model.UserModel
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.screen.login.onCredentials
import com.evritix.reader.screen.login.startSession
import com.evritix.reader.util.FirebaseHelper
import com.evritix.reader.util.getUserNameFromEmail
import org.jetbrains.anko.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignUpActivity : BaseActivity() {
    private val signUpVm: SignUpViewModel by viewModel()

    override fun layoutRes() = R.layout.activity_sign_up

    override fun getScope() = "SignUp"

    override fun onViewCreated(savedInstanceState: Bundle?) {
        onCredentials(R.id.btnSignUp) { email, password -> signUpVm.signUpWithEmail(this, email, password) }
    }

    override fun onObserveViewModel() {
        onState(signUpVm.fbUser, { }, { user ->
            // The new user's record is what the profile screens read.
            val email = user.email.orEmpty()
            FirebaseHelper(this).mDatabase.child("users").child(user.uid)
                .setValue(UserModel(email = email, username = email.getUserNameFromEmail()))
            // The record write is not awaited, so the session and navigation start at once.
            startSession(user)
        }, { toast(it) })
    }
}
