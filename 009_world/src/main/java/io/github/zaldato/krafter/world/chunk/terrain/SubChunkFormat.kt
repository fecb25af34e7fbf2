/*
 * Its ten constants have ordinals 0 through 9, the same range of version bytes
 * SubChunk.deserialize accepts.
 */
package io.github.zaldato.krafter.world.chunk.terrain

enum class SubChunkFormat {
	V17_0_0,
	V1_3_0_0,
	V17_0_badly_converted1,
	V17_0_badly_converted2,
	V17_0_badly_converted3,
	V17_0_badly_converted4,
	V17_0_badly_converted5,
	V17_0_badly_converted6,
	V1_3_0_2,
	V1_17
}
