// Stand-in for Firebase Authentication (not served here): an e-mail/password credential, checked
// by FirebaseUser.reauthenticate.
package com.google.firebase.auth

class AuthCredential(val email: String, val password: String)
