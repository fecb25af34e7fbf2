/*
 * Serializable event data for a block placement; block and player default to null when absent, and
 * tool stays as raw JSON.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
public class BlockPlacedEvent(
    public val block: BlockObject? = null,
    public val count: Int,
    public val placedUnderWater: Boolean,
    public val placementMethod: Int,
    public val player: PlayerObject? = null,
    public val tool: JsonObject
) : Event()
