/*
 * Reads and writes blocks of a whole 16×128×16 column kept in one byte array. The array holds
 * 32768 one-byte block ids, then block data, sky light and block light as nibble arrays of 16384
 * bytes each. After them come a 256-byte height map and biome data. Accessors edit rawData in
 * place. getHalf and setHalf are also used by SubChunkLegacy.
 */
package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.world.chunk.biome.TerrainLegacyData2D
import io.github.zaldato.krafter.world.pos.ChunkBlockPos

class TerrainLegacy(
	@PublishedApi
	internal val rawData: ByteArray
) : Terrain {
	/**
	 * Built over the same rawData array.
	 */
	val data2D = TerrainLegacyData2D(rawData)

	/**
	 * The index is x shl 11 or z shl 7 or y, so x=1, z=2, y=3 gives 2048 + 256 + 3 = 2307; x and z
	 * must be 0..15 and y 0..127 or the bits overlap.
	 */
	fun getBlockNumericId(pos: ChunkBlockPos): Int = rawData[index(pos)].toInt() and 0xff
	fun setBlockNumericId(pos: ChunkBlockPos, id: Int) {
		require(id <= 0xff)
		rawData[index(pos)] = id.toByte()
	}

	fun getBlockData(pos: ChunkBlockPos) = getHalf(rawData, POS_BLOCK_DATA, index(pos))

	fun setBlockData(pos: ChunkBlockPos, data: Byte) =
		setHalf(rawData, POS_BLOCK_DATA, index(pos), data)


	fun getSkyLight(pos: ChunkBlockPos) = getHalf(rawData, POS_SKY_LIGHT, index(pos))
	fun setSkyLight(pos: ChunkBlockPos, light: Byte) =
		setHalf(rawData, POS_SKY_LIGHT, index(pos), light)


	fun getBlockLight(pos: ChunkBlockPos) = getHalf(rawData, POS_BLOCK_LIGHT, index(pos))
	fun setBlockLight(pos: ChunkBlockPos, light: Byte) =
		setHalf(rawData, POS_BLOCK_LIGHT, index(pos), light)

	companion object {
		// 16 × 16 × 16 × 8 = 32768, one byte per block of a 128-high column.
		private const val VOLUME = 16 * 16 * 16 * 8

		const val BLOCK_ID_LENGTH = VOLUME
		//Block Data
		const val POS_BLOCK_DATA = BLOCK_ID_LENGTH
		// 32768 / 2 = 16384 bytes, two nibbles per byte.
		const val BLOCK_DATA_LENGTH = BLOCK_ID_LENGTH / 2
		//Sky Light
		const val POS_SKY_LIGHT = POS_BLOCK_DATA + BLOCK_DATA_LENGTH
		// Sky light starts at 32768 + 16384 = 49152.
		const val SKY_LIGHT_LENGTH = BLOCK_DATA_LENGTH
		//Block Light
		const val POS_BLOCK_LIGHT = POS_SKY_LIGHT + SKY_LIGHT_LENGTH
		// Block light starts at 65536.
		const val BLOCK_LIGHT_LENGTH = SKY_LIGHT_LENGTH
		//Height Map
		const val POS_HEIGHT_MAP = POS_BLOCK_LIGHT + BLOCK_LIGHT_LENGTH
		// The height map starts at 81920, one byte for each x,z column.
		const val HEIGHT_MAP_LENGTH = 16 * 16
		//Biome
		const val POS_BIOME = POS_HEIGHT_MAP + HEIGHT_MAP_LENGTH
		// Biome data starts at 82176.
		const val BIOME_2D_LENGTH = 16 * 16 * 4


		/**
		 * Blocks are stored x, then z, then y, in a 16x128x16 column.
		 */
		private fun index(pos: ChunkBlockPos) = (pos.x shl 11) or (pos.z shl 7) or pos.y

		// Each byte holds two 4-bit values; odd indices use the high nibble.
		internal fun getHalf(bytes: ByteArray, offset: Int, index: Int): Byte {
			// Index 2307 falls in byte offset + 1153.
			val b = bytes[offset + index / 2].toInt()
			// An odd index takes the high nibble; masking with 0xf also removes the sign bits that
			// toInt copies in from a negative byte.
			return (if ((index and 1) == 1) b ushr 4 else b)
				.and(0xf)
				.toByte()
		}

		internal fun setHalf(bytes: ByteArray, offset: Int, index: Int, data: Byte) {
			// Only values up to 15 fit in a nibble.
			require(data <= 0xf)
			val arrayIndex = offset + index / 2
			val b = bytes[arrayIndex].toInt()
			if ((index and 1) == 1) {
				// The high nibble is replaced and the low nibble of the old byte is kept.
				bytes[arrayIndex] = (data.toInt().shl(4).or(b.and(0x0f))).toByte()
			} else {
				// The low nibble is replaced and the high nibble is kept.
				bytes[arrayIndex] = (b.and(0xf0).or(data.toInt().and(0x0f))).toByte()
			}
		}
	}
}
