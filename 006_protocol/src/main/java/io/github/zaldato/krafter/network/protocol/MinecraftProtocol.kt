package io.github.zaldato.krafter.network.protocol

import io.github.zaldato.krafter.network.protocol.packet.MinecraftPacket
import io.github.zaldato.krafter.network.protocol.packet.RequestNetworkSettingsPacket
import io.github.zaldato.krafter.network.protocol.packet.UnknownPacket

import kotlinx.io.Sink
import kotlinx.io.Source
import kotlinx.io.readByteArray

class MinecraftProtocol(val protocol: Int) {
    /**
     * Each packet's companion serializer under its packet id.
     */
    private val serializers = hashMapOf<Short, MinecraftPacketSerializer>(
        0xc1.toShort() to RequestNetworkSettingsPacket,
    )

    /**
     * UnknownPacket bytes are written back as they are; other packets through the serializer of
     * their id.
     */
    fun serialize(packet: MinecraftPacket, sink: Sink) {
        when (packet) {
            is UnknownPacket -> sink.write(packet.content)

            else -> serializers.getValue(packet.packetId).serialize(packet, sink)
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
