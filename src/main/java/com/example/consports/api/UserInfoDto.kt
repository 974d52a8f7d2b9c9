package com.example.consports.api

// ---------- RESPONSE USER INFO ----------
data class UserInfoDto(
    val username: String,
    val name: String?,
    val email: String?
)
