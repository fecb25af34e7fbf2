/*
 * Holds one saved item stack for kotlinx serialization; most properties map to capitalized keys,
 * and only the block palette can be replaced after construction.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ItemStackInstance(
    val id: Short? = null,
    @SerialName("ItemIdentifier") val itemIdentifier: String? = null,
    @SerialName("Name") val name: String? = null,
    @SerialName("Count") val count: Byte,
    @SerialName("Damage") val damage: Byte,
    @SerialName("WasPickedUp") val wasPickedUp: Boolean,
    @SerialName("Block") var block: BlockPalette? = null
)
