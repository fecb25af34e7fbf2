/*
 * Sealed serializable base for block entities, giving each a position, a "Findable" flag and a
 * movability flag.
 */
package io.github.zaldato.krafter.world.chunk.blockentity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class BlockEntity {
	abstract val x: Int
	abstract val y: Int
	abstract val z: Int

	@SerialName("Findable")
	abstract val findable: Boolean

	abstract val isMovable: Boolean
}
