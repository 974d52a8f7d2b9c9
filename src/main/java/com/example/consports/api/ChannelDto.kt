/*
 * One channel with its stream URL; logo_url may be null.
 */
package com.example.consports.api

data class ChannelDto(
    val id: Int,
    val name: String,
    val stream_url: String,
    val logo_url: String?
)
