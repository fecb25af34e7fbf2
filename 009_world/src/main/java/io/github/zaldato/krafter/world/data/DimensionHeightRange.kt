/*
 * Serializable, mutable pair of Short min and max heights; nothing here checks that min is at most
 * max.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class DimensionHeightRange
(
    var min:Short,
    var max:Short,
)
