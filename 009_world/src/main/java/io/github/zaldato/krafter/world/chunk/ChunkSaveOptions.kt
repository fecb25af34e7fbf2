/*
 * Bundles three boolean chunk-save flags into one immutable value with generated equality and
 * copy.
 */
package io.github.zaldato.krafter.world.chunk

data class ChunkSaveOptions(val updateHeightMap: Boolean, val updateChecksum: Boolean, val removeLegacy: Boolean)
