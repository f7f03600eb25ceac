// Stand-in for Firebase Authentication (sign-in service, not rebuilt): nobody is signed in until
// a run or a test signs a user in with signInWithCustomToken, whose token is taken as the user id.
package com.google.firebase.auth

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    fun signInWithCustomToken(token: String) {
        currentUser = FirebaseUser(token)
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser(val uid: String)
