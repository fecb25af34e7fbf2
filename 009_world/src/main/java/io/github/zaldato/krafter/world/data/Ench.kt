/*
 * Serializable pair of a short id and a level, with the level stored under lvl.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Ench(
    val id: Short,
    @SerialName("lvl") val level: Short
)
