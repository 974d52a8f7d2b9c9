/*
 * Body for activate: the checked token plus the chosen credentials.
 */
package com.example.consports.api

data class ActivateRequest(
    val token: String,
    val username: String,
    val password: String
)
