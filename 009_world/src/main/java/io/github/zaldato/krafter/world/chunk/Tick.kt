package io.github.zaldato.krafter.world.chunk

import io.github.zaldato.krafter.world.data.BlockPalette
import kotlinx.serialization.Serializable

/**
 * 方块的计划刻：方块状态、方块ID、预定执行时间与位置
 */
@Serializable
data class Tick(
    var blockState: BlockPalette? = null,
    var tileID: Byte? = null,
    var time: Long,
    var x: Int,
    var y: Int,
    var z: Int,
)
