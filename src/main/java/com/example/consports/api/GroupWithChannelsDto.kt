/*
 * Describes a group with its slug, an optional logo and its channel list.
 */
package com.example.consports.api

data class GroupWithChannelsDto(
    val id: Int,
    val name: String,
    val slug: String,
    val logo_url: String?,
    val channels: List<ChannelDto>
)
