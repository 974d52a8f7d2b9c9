package com.example.consports.api

/**
 * Extra profile details; deviceType names the user's plan.
 */
data class ProfileExtraDto(
    val deviceType: String?
)
