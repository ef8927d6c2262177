// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served here): the Kotlin extension of firebase-auth-ktx.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
