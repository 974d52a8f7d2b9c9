/*
 * Username and password sent as the body of the login call.
 */
package com.example.consports.api

data class AppLoginRequest(
    val username: String,
    val password: String
)
