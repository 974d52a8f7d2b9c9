/*
 * Describes one subscription entry; every field except group_name may be null.
 */
package com.example.consports.api

data class SubscriptionInfoDto(
    val group_name: String,
    val end_date: String?,
    val remaining_days: Int?,
    val months: Int?,
    val price: Double?
)
