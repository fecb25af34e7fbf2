package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.CompoundTag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized field name for data is "val", so renaming the property leaves the stored key
 * unchanged. The game writes name, states and version; older records name and val. The fields a
 * form doesn't have are null and left out.
 */
@Serializable
class BlockPalette(
    val name: String,
    @SerialName("val")
    val data: Short? = null,
    val version: Int? = null,
    val states: CompoundTag? = null
) {
}
