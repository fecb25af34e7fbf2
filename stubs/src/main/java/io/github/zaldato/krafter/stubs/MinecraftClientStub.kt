package io.github.zaldato.krafter.stubs

import io.github.zaldato.krafter.crypto.Cipher
import io.github.zaldato.krafter.crypto.CipherAlgorithm
import io.github.zaldato.krafter.crypto.Ecdh
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.encoding.Base64
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for the game client that a player points at a server with /connect, a host program
 * that can't be had here. It speaks the protocol as MinecraftWebsocketServerSession does: it keeps
 * the events the server subscribes to, answers each commandRequest with a commandResponse from its
 * own small state (an empty command line with an error), answers enableencryption with ws:encrypt
 * and then encrypts every frame as one continuous stream each way, and sends events when asked, in
 * the legacy (version 1) or the newer layout.
 */
class MinecraftClientStub(val playerName: String = "Steve") {
    val subscriptions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Every frame from the server that is no request, such as sendMessage's text.
     */
    val received = Channel<String>(Channel.UNLIMITED)

    /**
     * Completes once the connection is open and, when asked for, encrypted.
     */
    val ready = CompletableDeferred<Unit>()

    var paused = false
        private set

    /**
     * Events (name and fields, newer layout) sent right after the ws:encrypt answer.
     */
    val eventsAfterEncrypt = mutableListOf<Pair<String, JsonObject>>()

    private lateinit var session: DefaultClientWebSocketSession
    private var cipher: Cipher? = null
    private var decipher: Cipher? = null
    private var sequence = 0

    /**
     * Connects to [url] and answers the server until the connection ends.
     */
    suspend fun run(client: HttpClient, url: String, encrypted: Boolean = false) {
        client.webSocket(url, request = { if (encrypted) header(HttpHeaders.SecWebSocketProtocol, WSENCRYPT) }) {
            session = this
            if (!encrypted) ready.complete(Unit)
            for (frame in incoming) {
                val decipher = decipher
                val text = when {
                    // Once encrypted, a plain frame is refused
                    frame is Frame.Text && decipher == null -> frame.readText()
                    frame is Frame.Binary && decipher != null -> ByteArray(frame.data.size).also {
                        decipher.update(frame.data, 0, it.size, it, 0)
                    }.decodeToString()
                    else -> continue
                }
                handle(text)
            }
        }
    }

    private suspend fun handle(text: String) {
        val packet = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
        val header = packet?.get("header")?.jsonObject
        val body = packet?.get("body")?.jsonObject
        when (header?.get("messagePurpose")?.jsonPrimitive?.content) {
            "subscribe" -> subscriptions += body!!["eventName"]!!.jsonPrimitive.content
            "unsubscribe" -> subscriptions -= body!!["eventName"]!!.jsonPrimitive.content
            "commandRequest" -> command(header["requestId"]!!.jsonPrimitive.content, body!!["commandLine"]!!.jsonPrimitive.content)
            else -> received.send(text)
        }
    }

    private suspend fun command(requestId: String, commandLine: String) {
        val words = commandLine.split(' ')
        // Only these command names are handled; every other one, even a command the game would
        // run, gets a syntax error here.
        when (words[0]) {
            "enableencryption" -> {
                val ecdh = Ecdh()
                val publicKey = ecdh.begin()
                ecdh.salt = Base64.decode(words[2].trim('"'))
                val key = ecdh.computeSecret(words[1].trim('"'))
                val ciphers = Cipher(CipherAlgorithm.AES256_CFB8).apply { init(true, key) } to
                    Cipher(CipherAlgorithm.AES256_CFB8).apply { init(false, key) }
                // The ciphers are made first, so the events follow the plain answer at once; every
                // frame after the answer is encrypted
                send(requestId, "ws:encrypt", buildJsonObject { put("publicKey", publicKey) })
                cipher = ciphers.first
                decipher = ciphers.second
                eventsAfterEncrypt.forEach { (name, fields) -> sendEvent(name, fields, legacy = false) }
                ready.complete(Unit)
            }
            "getlocalplayername" -> respond(requestId, 0, "localplayername" to playerName)
            "globalpause" -> {
                paused = words.getOrNull(1)?.toBooleanStrictOrNull() ?: !paused
                respond(requestId, 0, "isPaused" to paused.toString())
            }
            "closewebsocket" -> session.close()
            // A request without a command is refused with an error, not a command response
            "" -> send(requestId, "error", buildJsonObject { put("statusCode", Int.MIN_VALUE); put("statusMessage", "Empty command line") })
            else -> respond(requestId, Int.MIN_VALUE, "statusMessage" to "Syntax error: Unexpected \"${words[0]}\"")
        }
    }

    private suspend fun respond(requestId: String, statusCode: Int, field: Pair<String, String>) =
        send(requestId, "commandResponse", buildJsonObject { put("statusCode", statusCode); put(field.first, field.second) })

    /**
     * Sends [eventName] with [fields] if the server subscribed to it: in the legacy layout as
     * properties beside the common ones, else as the body under a header that names the event.
     */
    suspend fun sendEvent(eventName: String, fields: JsonObject, legacy: Boolean): Boolean {
        if (eventName !in subscriptions) return false
        val body = if (legacy) buildJsonObject {
            put("eventName", eventName)
            put("properties", JsonObject(commonProperties() + fields))
            put("measurements", null)
        } else fields
        send(UUID.randomUUID().toString(), "event", body, version = if (legacy) 1 else 16777216, eventName = eventName.takeUnless { legacy })
        return true
    }

    /**
     * Every legacy event carries these fixed values, with only ClientId and Seq varying; the game
     * fills them from its actual state.
     */
    private fun commonProperties() = buildJsonObject {
        put("AccountType", 1); put("ActiveSessionID", "session"); put("AppSessionID", "app"); put("Biome", 1)
        put("Build", "1.21.0"); put("BuildNum", 1); put("BuildPlat", 7); put("Cheevos", false); put("ClientId", playerName)
        put("CurrentNumDevices", 1); put("DeviceSessionId", "device"); put("Difficulty", "NORMAL"); put("Dim", 0)
        put("DnAPlat", "Win"); put("GlobalMultiplayerCorrelationId", "correlation"); put("Mode", 1); put("NetworkType", 0)
        put("Plat", "Win 10"); put("PlayerGameMode", 1); put("Seq", ++sequence); put("ServerId", "server"); put("UserId", 1)
        put("WorldFeature", 0); put("WorldSessionId", "world"); put("editionType", "win10"); put("isTrial", 0)
        put("isUnderground", false); put("locale", "en_US"); put("vrMode", false)
    }

    private suspend fun send(requestId: String, purpose: String, body: JsonObject, version: Int = 1, eventName: String? = null) {
        val text = buildJsonObject {
            putJsonObject("header") {
                put("requestId", requestId)
                put("messagePurpose", purpose)
                put("version", version)
                eventName?.let { put("eventName", it) }
            }
            put("body", body)
        }.toString()
        val cipher = cipher
        session.send(
            if (cipher == null) Frame.Text(text)
            else Frame.Binary(true, text.encodeToByteArray().let { ByteArray(it.size).also { out -> cipher.update(it, 0, it.size, out, 0) } })
        )
    }

    companion object {
        const val WSENCRYPT = "com.microsoft.minecraft.wsencrypt"
    }
}
