/*
 * Describes a box between two corner blocks and finds its middle block; center() throws unless
 * start is at most end on each axis.
 */
package io.github.zaldato.krafter.world.pos

data class BoundingBox(val startPos: BlockPos, val endPos: BlockPos) {
  fun center(): BlockPos {
    require(startPos.x <= endPos.x && startPos.y <= endPos.y && startPos.z <= endPos.z) { "Invalid bounding box: startPos must be <= endPos" }
    // Division truncates toward zero, so x from -3 to 0 gives -1.
    return BlockPos(
      (startPos.x + endPos.x) / 2,
      (startPos.y + endPos.y) / 2,
      (startPos.z + endPos.z) / 2
    )
  }
}
