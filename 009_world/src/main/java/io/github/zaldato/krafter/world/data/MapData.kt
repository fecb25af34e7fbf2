/*
 * Holds one map's color bytes, decorations, size, center and flags as a kotlinx-serializable
 * class; mapLocked and previewIncomplete default to null, so decoding accepts input that lacks
 * them.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class MapData(
    var colors: ByteArray,
    var decorations: MutableList<Decoration>,
    var dimension: Byte,
    var fullyExplored: Boolean,
    var height: Short,
    var mapId: Long,
    var mapLocked: Boolean? = null,
    var parentMapId: Long,
    var scale: Byte,
    var unlimitedTracking: Boolean,
    var previewIncomplete: Boolean? = null,
    var width: Short,
    var xCenter: Int,
    var zCenter: Int
) {
    companion object {
        /**
         * Compile-time constant; nothing in this class compares scale against it.
         */
        const val MAX_SCALE: Byte = 4
    }
}
