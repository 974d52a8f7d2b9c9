/*
 * Wraps the single code string that a TV-link request carries.
 */
package com.example.consports.api

data class LinkTvRequest(
    val code: String
)
