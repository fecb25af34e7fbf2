/*
 * Bundles per-category entry listings, a chunk count, all keys and raw unmatched keys into one
 * read-only value.
 */
package io.github.zaldato.krafter.world

data class LevelStats(
    val actors: List<ByteArray>,
    val eduCodeConnections: List<String>,
    val maps: List<Long>,
    val players: List<String>,
    val structures: List<String>,
    val tickingAreas: List<String>,
    val villages: List<String>,
    val volumeInstances: List<String>,
    val chunkCount: Int,
    val keys: List<String>,
    val unknownKeys: List<ByteArray>,
)
