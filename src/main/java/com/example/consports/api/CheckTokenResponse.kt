/*
 * Holds the result of a token check; full_name may be null.
 */
package com.example.consports.api

data class CheckTokenResponse(
    val valid: Boolean,
    val message: String,
    val full_name: String?
)
