/*
 * Serializable holder of one byte, stored under the key LimboVersion.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class EntityTag(
    @SerialName("LimboVersion") val limboVersion: Byte,
)
