package io.github.zaldato.krafter.network.protocol

import io.github.zaldato.krafter.network.protocol.packet.MinecraftPacket
import io.github.zaldato.krafter.network.protocol.packet.UnknownPacket

import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readByteArray

class MinecraftProtocol(val protocol: Int) {
    private val serializers = hashMapOf<Short, MinecraftPacketSerializer>()

    /**
     * Only UnknownPacket bytes are written back; other packets write nothing.
     */
    fun serialize(packet: MinecraftPacket, sink: Sink) {
        when (packet) {
            is UnknownPacket -> sink.write(packet.content)

            else -> {}
        }
    }

    /**
     * Ids without a registered serializer keep their remaining bytes in an UnknownPacket,
     * consuming the whole source.
     */
    fun deserialize(packetId: Short, source: Source): MinecraftPacket {
        serializers[packetId]?.let {
            return it.deserialize(source)
        }
        return UnknownPacket(packetId, source.readByteArray())
    }
}
