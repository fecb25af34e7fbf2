/*
 * Serializable scoreboard data whose two lists stay null when absent.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class ScoreBoard(
    var objectives: List<Objective>? = null,
    var displayObjectives: List<DisplayObjectives>? = null
)
