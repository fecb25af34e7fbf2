/*
 * Chunk finalization steps, listed so DONE has the highest ordinal.
 */
package io.github.zaldato.krafter.world.chunk

enum class Finalization {
    NEEDS_INSTATICKING,
    NEEDS_POPULATION,
    DONE,
}
