package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * _For "EntitySpawned" event._
 */
@Serializable
public class EntitySpawnedEvent(
    public val mob: JsonObject,
    public val player: PlayerObject,
    public val spawnType: Int,
) : Event()
