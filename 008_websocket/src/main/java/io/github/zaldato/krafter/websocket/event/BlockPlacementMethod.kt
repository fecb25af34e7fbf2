/*
 * Lists two placement methods: Entity has ordinal zero and Command has ordinal one.
 */
package io.github.zaldato.krafter.websocket.event

/**
 * 方块放置方式
 */
public enum class BlockPlacementMethod {
    Entity,
    Command
}
