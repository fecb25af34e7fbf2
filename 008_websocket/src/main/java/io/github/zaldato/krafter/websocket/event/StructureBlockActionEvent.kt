package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * 结构方块执行某动作后将引发此事件
 *
 */
@Serializable
class StructureBlockActionEvent : Event()
