/*
 * Converts one packet type to bytes on a Sink and back from a Source.
 */
package io.github.zaldato.krafter.network.protocol

import io.github.zaldato.krafter.network.protocol.packet.MinecraftPacket

import kotlinx.io.Sink
import kotlinx.io.Source

interface MinecraftPacketSerializer {
    fun serialize(packet: MinecraftPacket, sink: Sink)
    fun deserialize(source: Source): MinecraftPacket
}
