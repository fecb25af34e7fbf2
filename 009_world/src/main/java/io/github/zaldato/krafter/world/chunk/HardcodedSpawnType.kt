/*
 * Hardcoded spawn area kinds, with NONE first at ordinal zero.
 */
package io.github.zaldato.krafter.world.chunk

enum class HardcodedSpawnType {
    NONE,
    NETHER_FORTRESS,
    WITCH_HUT,
    OCEAN_MONUMENT,
    VILLAGE_OLD,
    PILLAGER_OUTPOST,
    VILLAGE_NEW,
}
