/*
 * Serializable record that pairs a MapDecoration value with its MapItemTrackedActor key.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class Decoration
(
    var data:MapDecoration,
    var key: MapItemTrackedActor,
)
