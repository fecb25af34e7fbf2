/*
 * Serializable item identity made of namespace, id and aux value, compared by value as a data
 * class.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * 物品的描述信息
 */
@Serializable
data class ItemDescriptorObject(
    /**
     * 物品的命名空间
     */
    val namespace: String,
    /**
     * 物品的 id
     */
    val id: String,
    /**
     * 物品的数据值 (aux)
     */
    val aux: Int,
) {
    /**
     * Empty, but it lets extension functions be declared on the companion.
     */
    companion object
}
