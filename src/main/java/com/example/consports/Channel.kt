/*
 * Describes one channel: numeric id, name, stream address and optional logo.
 */
package com.example.consports

data class Channel(
    val id: Int,
    val name: String,
    val streamUrl: String,
    val logoUrl: String? = null
)
