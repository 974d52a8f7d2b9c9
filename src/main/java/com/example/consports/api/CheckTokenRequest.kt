/*
 * Body for checkToken, carrying only the code the user entered.
 */
package com.example.consports.api

data class CheckTokenRequest(
    val token: String
)
