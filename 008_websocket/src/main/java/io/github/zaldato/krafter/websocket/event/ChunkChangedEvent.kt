/*
 * Serializable event for a changed chunk that declares no properties of its own.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
public class ChunkChangedEvent : Event()
