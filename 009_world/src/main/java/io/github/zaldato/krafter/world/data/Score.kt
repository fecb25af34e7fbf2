/*
 * Pairs a mutable integer score with a scoreboard id, both serializable.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class Score(
    var score: Int,
    var scoreboardId: Long
)
