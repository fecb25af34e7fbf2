/*
 * Holds a sub-chunk as a list of palette layers, each mapping positions to BlockPalette values,
 * plus an optional sub-chunk index byte. serialize writes the version byte, the layer count, the
 * index when present, and then each layer. This is the order SubChunk.deserialize reads for
 * versions 8 and 9.
 */
package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.world.chunk.Palette
import io.github.zaldato.krafter.world.data.BlockPalette
import io.github.zaldato.krafter.world.pos.SubChunkBlockPos
import kotlinx.io.Buffer
import kotlinx.io.readByteArray

class SubChunkPalette(
	private val layers: ArrayList<Palette<BlockPalette>>,
	var subChunkIndex: Byte? = null,
) : SubChunk {
	/**
	 * Starts with one layer holding a fresh, empty Palette.
	 */
	constructor() : this(ArrayList<Palette<BlockPalette>>().also { it.add(Palette()) })

	constructor(storage: Palette<BlockPalette>) : this(ArrayList<Palette<BlockPalette>>().also {
		it.add(storage)
	})

	val layerCount: Int
		get() = layers.size


	/**
	 * Written as version 9 when the sub-chunk index is known, else as version 8.
	 */
	override fun serialize(): ByteArray {
		val output = Buffer()
		output.writeByte(if (subChunkIndex == null) 8 else 9)
		output.writeByte(layers.size.toByte())
		// The index byte comes after the layer count, matching the read order in
		// SubChunk.deserialize.
		subChunkIndex?.let { output.writeByte(it) }
		layers.forEach { output.write(Palette.serialize(it, true, BlockPalette.serializer())) }
		// Reading drains the buffer into one array holding all the bytes written above.
		return output.readByteArray()
	}

	fun getBlockPalette(pos: SubChunkBlockPos, layerIndex: Int): BlockPalette {
		// The layer list is an ArrayList, so a layerIndex outside 0 until layerCount throws
		// IndexOutOfBoundsException.
		return layers[layerIndex][pos]
	}

	fun setBlockPalette(pos: SubChunkBlockPos, layerIndex: Int, blockPalette: BlockPalette) {
		layers[layerIndex][pos] = blockPalette
	}


}
