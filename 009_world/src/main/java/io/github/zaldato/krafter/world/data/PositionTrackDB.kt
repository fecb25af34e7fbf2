/*
 * Serializable pair of an id and a version byte, carrying no position data.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class PositionTrackDB(val id: String, val version: Byte)
