/*
 * Registers two WebSocket routes on the same path, one plain and one selected by the encryption
 * subprotocol. Each wraps the connection in a session, starts it with the subscribed events, then
 * runs the handler.
 */
package io.github.zaldato.krafter.websocket

import io.github.zaldato.krafter.websocket.event.EventType
import io.ktor.server.routing.Routing
import io.ktor.server.websocket.webSocket

fun Routing.minecraftWebSocket(path: String, subscribeEvents : List<EventType> = emptyList(), handler: suspend MinecraftWebsocketServerSession.() -> Unit) {
    webSocket(path) {
        val session = MinecraftWebsocketServerSession(this)
        session.start(subscribeEvents)
        handler(session)
    }

    // Clients requesting the encryption subprotocol get an encrypted session.
    webSocket(path, protocol = "com.microsoft.minecraft.wsencrypt") {
        val session = MinecraftWebsocketServerSession(this)
        session.start(subscribeEvents)
        // This runs after start and before the handler, so the handler always sees encryption
        // enabled.
        session.enableEncryption()
        handler(session)
    }
}
