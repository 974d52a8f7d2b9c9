/*
 * Carries the version code; platform is "phone" unless another value is given.
 */
package com.example.consports.api

data class UpdateCheckRequest(
    val version_code: Int,
    val platform: String = "phone"
)
