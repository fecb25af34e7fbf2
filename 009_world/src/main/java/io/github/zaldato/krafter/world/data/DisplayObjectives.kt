/*
 * Serializable record holding a name, an objective name and a byte sort order.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class DisplayObjectives(
    var name: String,
    var objectiveName: String,
    var sortOrder: Byte,
)
