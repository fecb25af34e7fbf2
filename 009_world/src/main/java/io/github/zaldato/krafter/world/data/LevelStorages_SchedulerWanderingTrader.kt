/*
 * Reads and clears the wandering trader scheduler record kept under one fixed level key, decoding
 * it with Bedrock NBT.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.nbt.NBT
import io.github.zaldato.krafter.world.LevelKeys
import io.github.zaldato.krafter.world.LevelStorage
import kotlinx.serialization.decodeFromByteArray

/**
 * Yields null when the key has no stored bytes.
 */
fun LevelStorage.loadSchedulerWanderingTrader(): SchedulerWanderingTrader? =
    get(LevelKeys.SCHEDULER_WANDERING_TRADER.encodeToByteArray())?.let { NBT.Default.bedrock.decodeFromByteArray<SchedulerWanderingTrader?>(it) }

fun LevelStorage.removeSchedulerWanderingTrader() {
    set(LevelKeys.SCHEDULER_WANDERING_TRADER, null)
}
