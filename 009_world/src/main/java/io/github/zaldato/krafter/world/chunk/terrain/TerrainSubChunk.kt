/*
 * Holds the sub-chunks of one chunk column as loaded from level storage. deserialize probes
 * sub-chunk keys -4 through 31 and decodes each one found, keeping the lowest first. It returns
 * null when none exist. serialize writes back only the indices recorded in subChunkModified.
 */
package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.world.LevelStorage
import io.github.zaldato.krafter.world.chunk.ChunkKey
import io.github.zaldato.krafter.world.chunk.ChunkVersion

class TerrainSubChunk(
	val isOffset: Boolean
) : Terrain {
	private val subChunkModified: HashSet<Byte> = HashSet()
	internal val subChunks: ArrayList<SubChunk> =
		ArrayList()

	private fun serializeAll(levelStorage: LevelStorage, chunkKey: ChunkKey) {

	}

	/**
	 * Each recorded index both builds the storage key and picks the list entry whose bytes are
	 * stored.
	 */
	private fun serialize(levelStorage: LevelStorage, chunkKey: ChunkKey) {
		subChunkModified.forEach { index ->
			chunkKey.subChunk(index).let {
				levelStorage.put(
					it,
					subChunks[index.toInt()].serialize()
				)
			}
		}

	}

	companion object {
		fun deserialize(
			levelStorage: LevelStorage,
			chunkKey: ChunkKey,
			chunkVersion: ChunkVersion
		): TerrainSubChunk? {
			val version = chunkVersion.toByte()

			// The flag is true only for chunk version bytes 24 through 28.
			val isOffset = version >= 24 && version < 29
			val terrain = TerrainSubChunk(isOffset)
			(-4..<32).forEach {
				// A null result means no sub-chunk is stored at that index, and it is skipped.
				val subChunkData = levelStorage[chunkKey.subChunk(it.toByte())]
				if (subChunkData != null) {
					// Stored sub-chunks are kept from the lowest up.
					terrain.subChunks.add(SubChunk.deserialize(subChunkData))
				}
			}

			// A column with no stored sub-chunks yields null instead of an empty terrain.
			return terrain.takeIf { it.subChunks.isNotEmpty() }
		}
	}
}
