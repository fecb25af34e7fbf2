package io.github.zaldato.krafter.world.pos

/**
 * A block's position in the world.
 */
data class BlockPos(val x: Int, val y: Int, val z: Int)
