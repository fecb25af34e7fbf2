/*
 * Packet carrying a single protocol number; its companion serializer reads and writes that number
 * as one Int, the only field sent.
 */
package io.github.zaldato.krafter.network.protocol.packet

import io.github.zaldato.krafter.network.protocol.MinecraftPacketSerializer
import kotlinx.io.Sink
import kotlinx.io.Source

class RequestNetworkSettingsPacket(val protocol: Int) : MinecraftPacket {
    override val packetId: Short = 0xc1

    companion object: MinecraftPacketSerializer {
        override fun deserialize(source: Source): MinecraftPacket {
            val protocol = source.readInt()
            return RequestNetworkSettingsPacket(protocol)
        }

        override fun serialize(packet: MinecraftPacket, sink: Sink) {
            // The cast throws ClassCastException if the packet passed in is another type.
            packet as RequestNetworkSettingsPacket
            sink.writeInt(packet.protocol)
        }
    }
}
