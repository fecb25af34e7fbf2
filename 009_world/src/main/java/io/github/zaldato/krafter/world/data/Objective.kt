/*
 * Mutable, serializable record of an objective's criteria, display name and name.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class Objective(
    var criteria: String,
    var displayName: String,
    var name: String
)
