/*
 * Turns a stored sub-chunk byte array into a SubChunk, choosing the implementation from its
 * leading version byte. Versions 0 and 2–7 keep the remaining bytes as raw legacy storage.
 * Versions 1, 8 and 9 read block palettes into a SubChunkPalette. serialize gives back the byte
 * form that implementations store.
 */
package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.chunk.Palette
import io.github.zaldato.krafter.world.data.BlockPalette
import kotlinx.io.Buffer
import kotlinx.io.readByteArray

sealed interface SubChunk {
	fun serialize(): ByteArray

	companion object {
		/**
		 * 16 × 16 × 16 = 4096 block positions in one sub-chunk.
		 */
		const val VOLUME = 16 * 16 * 16

		fun deserialize(data: ByteArray): SubChunk {
			// The buffer is read front to back, so each branch must read its fields in their
			// stored order after the version byte.
			val buffer = Buffer().apply { write(data) }
			val version = buffer.readByte().toInt()

			return when (version) {
				// Legacy layouts are not parsed here; everything after the version byte is wrapped
				// as is.
				0, in (2..7) -> {
					SubChunkLegacy.wrap(buffer.readByteArray())
				}

				8 -> {
					val layerCount = buffer.readByte().toInt()
					val list = (0..<layerCount).mapTo(ArrayList(layerCount)) {
						Palette.deserialize(buffer, BlockPalette.serializer())
					}
					SubChunkPalette(list)
				}

				9 -> {
					val layerCount = buffer.readByte().toInt()
					// Version 9 adds a sub-chunk index byte after the layer count; keeping it
					// makes SubChunkPalette.serialize write version 9 again.
					val index = buffer.readByte()

					val list = (0..<layerCount).mapTo(ArrayList(layerCount)) {
						Palette.deserialize(buffer, BlockPalette.serializer())
					}
					SubChunkPalette(list, index)
				}

				// Version 1 has no layer count byte and holds exactly one palette layer.
				1 -> {
					SubChunkPalette(Palette.deserialize(buffer, BlockPalette.serializer()))
				}

				else -> throw Exception("Unknown chunk version:$version")
			}
		}
	}
}
