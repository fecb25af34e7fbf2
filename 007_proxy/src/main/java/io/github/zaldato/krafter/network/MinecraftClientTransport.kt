package io.github.zaldato.krafter.network

/**
 * The client side of a connection that MinecraftProxy joins, a marker type without members.
 */
interface MinecraftClientTransport<T>
