/*
 * Login screen, plus two helpers it shares with sign-up. Pressing login with both fields filled
 * calls LoginViewModel.loginWithEmail, and from then on the view model's fbUser state drives the
 * screen. An error shows as a toast. A success stores the session in localPrefs and replaces the
 * whole back stack with a new MainActivity.
 */
package com.evritix.reader.screen.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.evritix.reader.R
import com.evritix.reader.app.AppConstant
import com.evritix.reader.screen.base.BaseActivity
import com.evritix.reader.screen.main.MainActivity
import com.evritix.reader.screen.signup.SignUpActivity
import com.evritix.reader.util.getUserNameFromEmail
import com.evritix.reader.util.isValidInput
import com.evritix.reader.util.localPrefs
import com.google.firebase.auth.FirebaseUser
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.clearTop
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity() {
    private val loginVm: LoginViewModel by viewModel()

    override fun layoutRes() = R.layout.activity_login

    override fun getScope() = "Login"

    override fun onViewCreated(savedInstanceState: Bundle?) {
        onCredentials(R.id.btnLogin) { email, password -> loginVm.loginWithEmail(this, email, password) }
        findViewById<TextView>(R.id.tvSignUp)!!.setOnClickListener { startActivity<SignUpActivity>() }
    }

    override fun onObserveViewModel() {
        // Loading states are ignored, so no progress dialog shows during the login.
        onState(loginVm.fbUser, { }, { startSession(it) }, { toast(it) })
    }
}

/**
 * Hands the e-mail and password on when the button is pressed with both fields filled in; each
 * empty field gets its hint marked.
 */
internal fun BaseActivity.onCredentials(buttonId: Int, submit: (email: String, password: String) -> Unit) {
    val etEmail = findViewById<EditText>(R.id.etEmail)!!
    val etPassword = findViewById<EditText>(R.id.etPassword)!!
    findViewById<Button>(buttonId)!!.setOnClickListener {
        // The non-short-circuit and evaluates both sides, so the password is checked even when the
        // e-mail already failed.
        if (etEmail.isValidInput() and etPassword.isValidInput()) {
            // The e-mail is trimmed, but the password is passed exactly as typed.
            submit(etEmail.text.toString().trim(), etPassword.text.toString())
        }
    }
}

/**
 * Marks the session logged in with the user's name and e-mail, then returns to the main screen.
 */
internal fun BaseActivity.startSession(user: FirebaseUser) {
    val email = user.email.orEmpty()
    localPrefs.putBoolean(AppConstant.IS_LOGIN, true)
    localPrefs.putString("userName", email.getUserNameFromEmail())
    localPrefs.putString("email", email)
    // clearTop and clearTask start MainActivity in a fresh task, so Back from it cannot return to
    // login or sign-up; finish also closes the calling screen.
    startActivity(intentFor<MainActivity>().clearTop().clearTask())
    finish()
}
