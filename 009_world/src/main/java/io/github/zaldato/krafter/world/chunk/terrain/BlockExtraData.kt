/*
 * Declares BlockExtraData, which holds only an empty companion object.
 */
package io.github.zaldato.krafter.world.chunk.terrain

class BlockExtraData {
	companion object {}
}
