package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * For "EndOfDay" event.
 *
 * @param player The player who trigged the event.
 * @see BlockBrokenEvent
 */
@Serializable
public class EndOfDayEvent(
    public val player: PlayerObject,
) : Event()
