/*
 * Models one limbo record: chunk X and Z coordinates plus entity tags, serialized under
 * capitalized field names.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LimboEntity(
    @SerialName("ChunkX") val chunkX: Int,
    @SerialName("ChunkZ") val chunkZ: Int,
    @SerialName("EntityTagList") val entityTagList: List<EntityTag>,
)
