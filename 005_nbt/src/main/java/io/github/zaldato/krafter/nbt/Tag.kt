package io.github.zaldato.krafter.nbt

import kotlinx.serialization.Serializable

/**
 * The interface is sealed, so every tag type is known at compile time. Serialization always goes
 * through TagSerializer.
 */
@Serializable(with = TagSerializer::class)
sealed interface Tag
