/*
 * Bundles user info and subscriptions with remaining days and extras, both of which may be null.
 */
package com.example.consports.api

data class ProfileResponse(
    val user: UserInfoDto,
    val subscriptions: List<SubscriptionInfoDto>,
    val remaining_days: Int?,
    val extra: ProfileExtraDto?
)
