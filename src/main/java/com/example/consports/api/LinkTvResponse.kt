/*
 * Reports success, with a message that may be null.
 */
package com.example.consports.api

data class LinkTvResponse(
    val success: Boolean,
    val message: String?
)
