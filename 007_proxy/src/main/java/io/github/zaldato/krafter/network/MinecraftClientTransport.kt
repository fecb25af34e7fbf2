package io.github.zaldato.krafter.network

/**
 * The client side of a connection that MinecraftProxy joins; it declares no members yet.
 */
interface MinecraftClientTransport<T>
