/*
 * Serializable item identity: a namespace, an id and an integer aux value.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
data class ItemStackBaseObject(
    val namespace:String,
    val id:String,
    val aux:Int
)
