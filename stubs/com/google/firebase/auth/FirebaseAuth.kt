// Stand-in for Firebase Authentication (not served here): e-mail/password accounts kept in memory
// on this device, with sign-up, sign-in, the current user, sign-out and auth-state listeners.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID

/**
 * Keeps e-mail/password accounts in memory. Every Task it returns is already complete, whereas the
 * real service finishes its calls later over the network. Failures are plain FirebaseException,
 * not the real subclasses such as FirebaseAuthUserCollisionException or
 * FirebaseAuthInvalidCredentialsException.
 */
class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    internal class Account(val uid: String, var email: String, val password: String)

    private val accounts = mutableListOf<Account>()
    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val error = emailError(email, null) ?: if (password.length < 6) {
            "The password must be at least 6 characters long."
        } else null
        if (error != null) return Tasks.forException(FirebaseException(error))
        val account = Account(UUID.randomUUID().toString().replace("-", ""), email.trim().lowercase(), password)
        accounts.add(account)
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = find(email)
            ?: return Tasks.forException(FirebaseException("No account is registered with this e-mail address."))
        if (account.password != password) {
            return Tasks.forException(FirebaseException("The password is wrong for this account."))
        }
        return Tasks.forResult(AuthResult(signIn(account)))
    }

    @Synchronized
    fun signOut() {
        if (currentUser != null) {
            currentUser = null
            notifyListeners(listeners.toList())
        }
    }

    @Synchronized
    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        notifyListeners(listOf(listener))
    }

    @Synchronized
    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    @Synchronized
    internal fun changeEmail(account: Account, email: String): Task<Void> {
        val error = emailError(email, account)
        if (error != null) return Tasks.forException(FirebaseException(error))
        account.email = email.trim().lowercase()
        return Tasks.forResult(null)
    }

    @Synchronized
    internal fun checkCredential(account: Account, credential: AuthCredential): Task<Void> {
        if (!credential.email.trim().equals(account.email, ignoreCase = true) || credential.password != account.password) {
            return Tasks.forException(FirebaseException("The credential does not match the signed-in account."))
        }
        return Tasks.forResult(null)
    }

    private fun find(email: String): Account? = accounts.find { it.email.equals(email.trim(), ignoreCase = true) }

    private fun emailError(email: String, owner: Account?): String? = when {
        !EMAIL.matches(email.trim()) -> "The e-mail address is badly formatted."
        find(email).let { it != null && it !== owner } -> "This e-mail address is already used by another account."
        else -> null
    }

    private fun signIn(account: Account): FirebaseUser {
        val user = FirebaseUser(this, account)
        currentUser = user
        notifyListeners(listeners.toList())
        return user
    }

    // As with the real service, listeners hear about a change on the main thread after the call
    // that caused it has returned.
    private fun notifyListeners(targets: List<AuthStateListener>) {
        val handler = Handler(Looper.getMainLooper())
        targets.forEach { handler.post { it.onAuthStateChanged(this) } }
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private var instance: FirebaseAuth? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth = instance ?: FirebaseAuth().also { instance = it }

        /** Forgets every account, the signed-in user and the listeners (one JVM runs many tests). */
        @JvmStatic
        @Synchronized
        fun clear() {
            instance = null
        }
    }
}
