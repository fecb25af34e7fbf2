package io.github.zaldato.krafter.network.protocol.packet

/**
 * MCBE 封包格式状态
 */
object MinecraftPackets
