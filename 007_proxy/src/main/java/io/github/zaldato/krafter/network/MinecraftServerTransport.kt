package io.github.zaldato.krafter.network

/**
 * The server side of a connection that MinecraftProxy joins, a marker type without members.
 */
interface MinecraftServerTransport<T>
