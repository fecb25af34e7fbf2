/*
 * Serializable namespace, id and aux triple, all required, naming a block in event payloads.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
data class BlockObject(val namespace: String, val id: String, val aux: Int)
