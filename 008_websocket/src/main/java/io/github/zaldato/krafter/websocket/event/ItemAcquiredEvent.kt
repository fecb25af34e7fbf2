/*
 * Holds a serializable item-acquisition event whose method id and count can also be decoded from
 * capitalized JSON keys; aux, item and player are optional and default to null.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class ItemAcquiredEvent(
    @SerialName("acquisitionMethodId")
    @JsonNames("AcquisitionMethodID")
    val acquisitionMethod: Int,
    @SerialName("AuxType")
    var aux: Int? = null,
    @JsonNames("Count")
    val count: Int,
    val item: ItemDescriptorObject? = null,
    val player: PlayerObject? = null
) : Event()
