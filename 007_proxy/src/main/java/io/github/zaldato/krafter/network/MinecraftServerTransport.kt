package io.github.zaldato.krafter.network

/**
 * The server side of a connection that MinecraftProxy joins; it declares no members yet.
 */
interface MinecraftServerTransport<T>
