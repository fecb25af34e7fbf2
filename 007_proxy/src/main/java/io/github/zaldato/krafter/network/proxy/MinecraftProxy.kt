/*
 * Declares a generic class whose constructor takes one server transport and one client transport,
 * each star-projected.
 */
package io.github.zaldato.krafter.network.proxy

import io.github.zaldato.krafter.network.MinecraftClientTransport
import io.github.zaldato.krafter.network.MinecraftServerTransport

class MinecraftProxy<S, C>(
    serverTransport : MinecraftServerTransport<*>,
    clientTransport : MinecraftClientTransport<*>,
)
