package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized field name for data is "val", so renaming the property leaves the stored key
 * unchanged.
 */
@Serializable
class BlockPalette(
    val name: String,
    @SerialName("val")
    val data: Byte,
    val version: Int
) {
}
