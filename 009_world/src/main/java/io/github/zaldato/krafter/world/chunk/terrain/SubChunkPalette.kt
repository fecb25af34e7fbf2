package io.github.zaldato.krafter.world.chunk.terrain

import io.github.zaldato.krafter.world.chunk.Palette
import io.github.zaldato.krafter.world.data.BlockPalette
import io.github.zaldato.krafter.world.pos.SubChunkBlockPos

class SubChunkPalette(
	private val layers: ArrayList<Palette<BlockPalette>>,
	var subChunkIndex: Byte? = null,
) : SubChunk {
	/**
	 * Starts with a single empty layer.
	 */
	constructor() : this(ArrayList<Palette<BlockPalette>>().also { it.add(Palette()) })

	constructor(storage: Palette<BlockPalette>) : this(ArrayList<Palette<BlockPalette>>().also {
		it.add(storage)
	})

	val layerCount: Int
		get() = layers.size


	override fun serialize(): ByteArray {
		TODO()
	}

	/**
	 * Throws if layerIndex is not below layerCount.
	 */
	fun getBlockPalette(pos: SubChunkBlockPos, layerIndex: Int): BlockPalette {
		return layers[layerIndex][pos]
	}

	fun setBlockPalette(pos: SubChunkBlockPos, layerIndex: Int, blockPalette: BlockPalette) {
		layers[layerIndex][pos] = blockPalette
	}


}
