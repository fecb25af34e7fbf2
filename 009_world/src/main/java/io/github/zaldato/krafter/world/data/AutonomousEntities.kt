/*
 * Serializes a list of NBT compound tags stored under the key AutonomousEntityList.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.CompoundTag
import io.github.zaldato.krafter.nbt.CompoundTagSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each list element is encoded by CompoundTagSerializer.
 */
@Serializable
class AutonomousEntities(
    @SerialName("AutonomousEntityList")
    val autonomousEntityList: List<@Serializable(CompoundTagSerializer::class) CompoundTag>
)
