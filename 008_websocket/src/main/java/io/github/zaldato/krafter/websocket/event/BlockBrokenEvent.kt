/*
 * Describes a broken-block event as a kotlinx.serialization payload extending Event.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Only block and player may be missing when decoding; tool stays untyped JSON.
 */
@Serializable
class BlockBrokenEvent(
    val block: BlockObject? = null,
    val count: Int,
    val destructionMethod: Int,
    val player: PlayerObject? = null,
    val tool: JsonObject,
    val variant: Int
) : Event()
