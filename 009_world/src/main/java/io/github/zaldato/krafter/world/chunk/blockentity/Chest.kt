package io.github.zaldato.krafter.world.chunk.blockentity

import kotlinx.serialization.SerialName

/**
 * Type discriminator written for this subclass when serialized polymorphically through
 * BlockEntity.
 */
@SerialName("Chest")
class Chest(
	override val x: Int,
	override val y: Int,
	override val z: Int,
	override val findable: Boolean,
	override val isMovable: Boolean,
) : BlockEntity()
