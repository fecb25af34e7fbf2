/*
 * Plain holder of a dimension, id, position list, status and version bytes; it is not marked
 * serializable.
 */
package io.github.zaldato.krafter.world.data

class PositionTrack(val dim: Int, val id: String, val pos: List<Int>, val status: Byte, val version: Byte)
