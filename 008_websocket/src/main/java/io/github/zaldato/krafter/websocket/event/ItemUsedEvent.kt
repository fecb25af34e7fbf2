/*
 * Serializable event for one item use, where player may be null and useMethod stays a raw Int
 * code.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
class ItemUsedEvent(
    val count:Int,
    val item:ItemDescriptorObject,
    val player:PlayerObject?,
    val useMethod:Int //ItemUseMethod
):Event()
