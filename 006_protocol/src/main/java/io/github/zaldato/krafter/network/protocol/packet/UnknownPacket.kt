/*
 * Keeps a packet id together with its body as raw bytes.
 */
package io.github.zaldato.krafter.network.protocol.packet

class UnknownPacket(
    override val packetId: Short,
    val content: ByteArray
) : MinecraftPacket
