/*
 * Event holding one mutable legacy property that starts as null until assigned.
 */
package io.github.zaldato.krafter.websocket.event

class LegacyPlayerMessageEvent(
    var commonCommonProperty: LegacyCommonProperty? = null
):Event()
