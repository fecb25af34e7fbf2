package io.github.zaldato.krafter.world.chunk

import kotlinx.serialization.Serializable

/**
 * 待执行的 Tick 列表及当前刻
 */
@Serializable
data class TickQueue(
    val currentTick: Int,
    val tickList: List<Tick>
)
