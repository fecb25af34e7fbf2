/*
 * Sealed packet contract: every packet exposes a Short packet id.
 */
package io.github.zaldato.krafter.network.protocol.packet

/**
 * MCBE 协议封包
 */
sealed interface MinecraftPacket {
    val packetId: Short
}
