/*
 * Response to getMyChannels, with channels grouped.
 */
package com.example.consports.api

data class ChannelsResponse(
    val groups: List<GroupWithChannelsDto>
)
