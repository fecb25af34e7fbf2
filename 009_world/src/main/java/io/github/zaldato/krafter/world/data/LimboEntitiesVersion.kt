/*
 * Enumerates limbo entity data versions, declared from V0 upward so ordinals ascend.
 */
package io.github.zaldato.krafter.world.data

enum class LimboEntitiesVersion {
    V0,
    V1_8_0_0,
    V1_10_0_0,
    V1_12_0_0,
}
