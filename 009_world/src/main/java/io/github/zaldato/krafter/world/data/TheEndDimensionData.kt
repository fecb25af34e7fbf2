/*
 * Serializable DimensionData implementation for the End.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The dragon fight maps to the key "DragonFight"; neither field has a default, so input must
 * supply both.
 */
@Serializable
class TheEndDimensionData(
    override val limboEntities: List<LimboEntity>,
    @SerialName("DragonFight") val dragonFight: EndDragonFight
) : DimensionData
