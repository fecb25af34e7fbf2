/*
 * Holds one map decoration as four mutable integers that kotlinx.serialization can encode and
 * decode.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
data class MapDecoration(var type: Int, var x: Int, var y: Int, var rot: Int)
