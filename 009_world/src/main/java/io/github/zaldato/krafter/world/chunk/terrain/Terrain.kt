/*
 * Sealed interface with no members, implemented by TerrainLegacy and TerrainSubChunk.
 */
package io.github.zaldato.krafter.world.chunk.terrain

sealed interface Terrain
