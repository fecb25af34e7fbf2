package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * 3D向量模型
 *
 * @param x x坐标
 * @param y y坐标
 * @param z z坐标
 */
@Serializable
data class Position(
    val x: Double,
    val y: Double,
    val z: Double,
)
