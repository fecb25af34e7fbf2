package io.github.zaldato.krafter.world.data

/**
 * Sealed, so every implementation must live in this package and module.
 */
sealed interface DimensionData {
    val limboEntities: List<LimboEntity>
}
