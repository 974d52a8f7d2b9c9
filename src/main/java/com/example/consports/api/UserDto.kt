/*
 * Holds a user's id, username and token as plain data.
 */
package com.example.consports.api

data class UserDto(
    val id: Int,
    val username: String,
    val token: String
)
