// Stand-in for Firebase Authentication (not served here): result of a sign-up or sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
