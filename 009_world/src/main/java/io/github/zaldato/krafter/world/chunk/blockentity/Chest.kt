package io.github.zaldato.krafter.world.chunk.blockentity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Type discriminator written for this subclass when serialized polymorphically through
 * BlockEntity.
 */
@Serializable
@SerialName("Chest")
class Chest(
	override val x: Int,
	override val y: Int,
	override val z: Int,
	// The key BlockEntity names; an override does not take the annotation from it
	@SerialName("Findable")
	override val findable: Boolean,
	override val isMovable: Boolean,
) : BlockEntity()
