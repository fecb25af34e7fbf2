/*
 * Runs one scripted session twice, once plain and once encrypted, between a Ktor test server route
 * built with minecraftWebSocket and MinecraftClientStub acting as the game client. The server
 * handler and the test body move in lockstep: the handler pushes each outcome into the results
 * channel, and the test reads them back in the same order. eventsSent holds the handler until the
 * test has made the stub send its events. A 20-second timeout bounds the exchange, and joining the
 * stub's coroutine waits for the connection to end after the server closes.
 */
package io.github.zaldato.krafter.websocket

import io.github.zaldato.krafter.stubs.MinecraftClientStub
import io.github.zaldato.krafter.websocket.event.EndOfDayEvent
import io.github.zaldato.krafter.websocket.event.EventType
import io.github.zaldato.krafter.websocket.event.PlayerMessageEvent
import io.ktor.server.application.install
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import io.ktor.server.websocket.WebSockets
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

class WebSocketTest {
    @Test
    fun connectSessionSubscribesReceivesEventsAndRunsCommands() = session(encrypted = false)

    @Test
    fun encryptedSessionDoesTheSameOverCipheredFrames() = session(encrypted = true)

    private fun session(encrypted: Boolean) = testApplication {
        // Unbounded, so the handler never suspends on send; it carries strings, exceptions and
        // events alike.
        val results = Channel<Any>(Channel.UNLIMITED)
        // A one-slot gate the test fills once its events are on the wire.
        val eventsSent = Channel<Unit>(1)
        application {
            install(WebSockets)
            routing {
                // The subscribed types are what the stub later reports in subscriptions, and
                // BlockBroken is left out so the stub refuses to send it.
                minecraftWebSocket("/mc", listOf(EventType.PlayerMessage, EventType.EndOfDay)) {
                    results.send(getLocalPlayerName())
                    globalPause(true)
                    // exceptionOrNull()!! requires the command to fail, so the captured exception
                    // itself goes to the test.
                    results.send(runCatching { executeCommand("nosuchcommand 1") }.exceptionOrNull()!!)
                    // an error answer fails its command and the session goes on
                    results.send(runCatching { executeCommand("") }.exceptionOrNull()!!)
                    sendMessage("hello")
                    // Blocks here so that the player-name request that follows is answered while
                    // the test's events sit unread in the queue.
                    eventsSent.receive()
                    // answered while the events wait unread
                    results.send(getLocalPlayerName())
                    // Encrypted mode gets one more event because the stub sends the early message
                    // right after encryption is set up.
                    repeat(if (encrypted) 3 else 2) { results.send(events.receive()) }
                    close()
                }
            }
        }
        val stub = MinecraftClientStub("Alex")
        // A chat-type PlayerMessage body from Alex with the given text.
        fun message(text: String) = buildJsonObject { put("message", text); put("sender", "Alex"); put("type", "chat") }
        // sent right after the ws:encrypt answer, in the first enciphered frame
        stub.eventsAfterEncrypt += "PlayerMessage" to message("early")
        // Fully qualified, since the unqualified WebSockets is the server plugin installed above.
        val http = createClient { install(io.ktor.client.plugins.websocket.WebSockets) }
        withTimeout(20.seconds) {
            coroutineScope {
                val client = launch { stub.run(http, "/mc", encrypted) }
                // Waits for the stub's handshake before reading any result.
                stub.ready.await()
                assertEquals("Alex", results.receive())
                assertEquals(setOf("PlayerMessage", "EndOfDay"), stub.subscriptions)
                val failure = assertIs<CommandException>(results.receive())
                // The CommandException keeps the status code and message from the stub's error
                // answer unchanged.
                assertEquals(Int.MIN_VALUE, failure.statusCode)
                assertEquals("Syntax error: Unexpected \"nosuchcommand\"", failure.statusMessage)
                // The empty command line fails with an exception whose message includes that
                // phrase, after the unknown command's failure above.
                assertTrue("Empty command line" in assertIs<Exception>(results.receive()).message!!)
                assertTrue(stub.paused)
                assertEquals("hello", stub.received.receive())

                // sendEvent reports false for a type the server never subscribed to, and such an
                // event adds nothing to the count read below.
                assertFalse(stub.sendEvent("BlockBroken", buildJsonObject {}, legacy = false))
                // A legacy-format message still arrives as a PlayerMessageEvent.
                assertTrue(stub.sendEvent("PlayerMessage", message("hi"), legacy = true))
                // Carries the player fields the EndOfDay event decodes; only position.y is checked
                // below.
                val player = buildJsonObject {
                    put("name", "Alex"); put("id", 1L); put("type", "minecraft:player"); put("variant", 0); put("color", "ffffff")
                    putJsonObject("position") { put("x", 1.0); put("y", 64.0); put("z", -2.0) }
                    put("yRot", 90.0); put("dimension", 0)
                }
                assertTrue(stub.sendEvent("EndOfDay", buildJsonObject { put("player", player) }, legacy = false))
                // Releases the handler, which then reads the queued events.
                eventsSent.send(Unit)
                assertEquals("Alex", results.receive())
                // The early event was queued first, so it comes before hi.
                if (encrypted) assertEquals("early", assertIs<PlayerMessageEvent>(results.receive()).message)
                assertEquals("hi", assertIs<PlayerMessageEvent>(results.receive()).message)
                assertEquals(64.0, assertIs<EndOfDayEvent>(results.receive()).player.position.y)
                // close() asks the client to close the connection
                client.join()
            }
        }
    }
}
