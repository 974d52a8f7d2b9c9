/*
 * Result of activate and login: the user details and a session token.
 */
package com.example.consports.api

data class AuthResponse(
    val user: UserDto,
    val token: String
)
