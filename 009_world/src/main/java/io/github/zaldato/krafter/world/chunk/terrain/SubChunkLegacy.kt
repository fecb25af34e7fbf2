/*
 * Reads and writes per-block values directly in a legacy sub-chunk's byte array. The array holds
 * 4096 one-byte block ids, then three nibble arrays for block data, sky light and block light.
 * Nibble access goes through TerrainLegacy.getHalf and setHalf with each section's offset.
 * serialize returns this same array, so setter changes appear in it.
 */
package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.world.pos.ChunkBlockPos
import io.github.zaldato.krafter.world.pos.SubChunkBlockPos

/**
 * Instances are made only through wrap, which passes the given array straight in.
 */
class SubChunkLegacy private constructor(
	val data: ByteArray
) : SubChunk {
	companion object {
		const val BLOCK_ID_LENGTH = 16 * 16 * 16

		//Block Data
		const val POS_BLOCK_DATA = BLOCK_ID_LENGTH
		/**
		 * Two 4-bit values share a byte, so 4096 / 2 = 2048 bytes.
		 */
		const val BLOCK_DATA_LENGTH = BLOCK_ID_LENGTH / 2

		//Sky Light
		const val POS_SKY_LIGHT = POS_BLOCK_DATA + BLOCK_DATA_LENGTH
		/**
		 * Sky light starts at 4096 + 2048 = 6144.
		 */
		const val SKY_LIGHT_LENGTH = BLOCK_DATA_LENGTH

		//Block Light
		const val POS_BLOCK_LIGHT = POS_SKY_LIGHT + SKY_LIGHT_LENGTH
		/**
		 * Block light starts at 6144 + 2048 = 8192, which makes the full layout 10240 bytes.
		 */
		const val BLOCK_LIGHT_LENGTH = SKY_LIGHT_LENGTH


		fun wrap(data: ByteArray) = SubChunkLegacy(data)

		/**
		 * Blocks are stored x, then z, then y.
		 */
		private fun index(pos: ChunkBlockPos) = SubChunkBlockPos(pos.x, pos.y, pos.z).toInt()
	}

	override fun serialize(): ByteArray = data


	/**
	 * Masking with 0xff gives 0..255 instead of a signed byte, so a stored -1 reads as 255.
	 */
	fun getBlockNumericId(pos: ChunkBlockPos): Int = data[index(pos)].toInt() and 0xff

	fun setBlockNumericId(pos: ChunkBlockPos, id: Int) {
		require(id <= 0xff)
		data[index(pos)] = id.toByte()
	}

	fun getBlockData(pos: ChunkBlockPos) = TerrainLegacy.getHalf(data, POS_BLOCK_DATA, index(pos))

	/**
	 * The parameter named data hides the property, so the array is reached as this.data.
	 */
	fun setBlockData(pos: ChunkBlockPos, data: Byte) =
		TerrainLegacy.setHalf(this.data, POS_BLOCK_DATA, index(pos), data)


	fun getSkyLight(pos: ChunkBlockPos) = TerrainLegacy.getHalf(data, POS_SKY_LIGHT, index(pos))

	fun setSkyLight(pos: ChunkBlockPos, light: Byte) =
		TerrainLegacy.setHalf(data, POS_SKY_LIGHT, index(pos), light)


	fun getBlockLight(pos: ChunkBlockPos) = TerrainLegacy.getHalf(data, POS_BLOCK_LIGHT, index(pos))

	fun setBlockLight(pos: ChunkBlockPos, light: Byte) =
		TerrainLegacy.setHalf(data, POS_BLOCK_LIGHT, index(pos), light)


}
