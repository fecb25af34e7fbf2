/*
 * Runs the server side of a JSON request and reply protocol over a Ktor websocket, so callers can
 * run commands, subscribe to events and switch the link to encryption. Every outgoing packet is a
 * header (request id, purpose, version 1) plus a body, and goes through sendMessage, which
 * enciphers it once a cipher exists. start launches a reader that deciphers binary frames, parses
 * each into a Packet and routes it by purpose: replies resume the continuation stored under their
 * request id, and events are decoded and queued on events. executeCommand completes only while
 * that reader runs, so start must come before any command, including enableEncryption.
 */
package io.github.zaldato.krafter.websocket

import io.github.zaldato.krafter.crypto.Cipher
import io.github.zaldato.krafter.crypto.CipherAlgorithm
import io.github.zaldato.krafter.crypto.Ecdh
import io.github.zaldato.krafter.websocket.event.Event
import io.github.zaldato.krafter.websocket.event.EventType
import io.github.zaldato.krafter.websocket.event.LegacyCommonProperty
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.util.generateNonce
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Only this module can create an instance; the wrapped session supplies the incoming frames and
 * the coroutine scope for every launch here.
 */
@OptIn(ExperimentalUuidApi::class)
class MinecraftWebsocketServerSession internal constructor(val session: DefaultWebSocketServerSession) {
    /**
     * Unknown keys are ignored, so packets with extra fields still decode into Packet, EventBody
     * and the event classes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Both stay null until enableEncryption runs: while cipher is null, messages go out as text,
     * and while decipher is null, the reader skips binary frames.
     */
    private var cipher: Cipher? = null
    internal var decipher: Cipher? = null

    // Unlimited, so the reader never waits for the handler to take an event
    private val eventChannel = Channel<Event>(Channel.UNLIMITED)

    /**
     * Completed by enableEncryption once the ciphers are set; the reader waits on it after the
     * ws:encrypt answer, so the enciphered frame after it is read with them.
     */
    private val encryptionEnabled = CompletableDeferred<Unit>()

    /**
     * Keeps each frame's encipherment and sending together, so frames leave in the cipher
     * stream's order.
     */
    private val sendLock = Mutex()
    /**
     * Pending executeCommand calls keyed by request id string; an entry leaves only when a
     * commandResponse, error or ws:encrypt packet names it. Callers and the reader coroutine both
     * touch this map.
     */
    private val commandCallbacks = hashMapOf<String, Continuation<JsonObject>>()
    /**
     * Insertion-ordered record of requested events, so a repeated subscribe or unsubscribe sends
     * nothing.
     */
    private val subscribedEvents = linkedSetOf<EventType>()

    val events: ReceiveChannel<Event> = eventChannel

    /**
     * The set changes only after the request is sent, so a failed send leaves the type
     * unsubscribed.
     */
    suspend fun subscribeEvent(eventType: EventType) {
        if (eventType in subscribedEvents) return
        sendEventRequest(eventType, true)
        subscribedEvents.add(eventType)
    }

    suspend fun unsubscribeEvent(eventType: EventType) {
        if (eventType !in subscribedEvents) return
        sendEventRequest(eventType, false)
        subscribedEvents.remove(eventType)
    }

    /**
     * The continuation is stored before the send is launched, so even a fast reply finds it. It
     * returns the body for a success status and throws CommandException otherwise; an error packet
     * throws an Exception carrying the raw packet text.
     */
    suspend fun executeCommand(command: String): JsonObject {
        return suspendCoroutine { continuation ->
            val requestId = Uuid.random()
            commandCallbacks[requestId.toString()] = continuation

            // The suspendCoroutine block cannot suspend, so the send runs as a new coroutine in
            // the session scope.
            session.launch {
                sendPacket(
                    "commandRequest",
                    requestId
                ) {
                    putJsonObject("origin") {
                        put("type", "player")
                    }
                    put("commandLine", command)
                    put("version", 1)
                }
            }
        }
    }

    /**
     * Chooses the frame from whether a cipher is installed: text before enableEncryption,
     * enciphered binary after it.
     */
    suspend fun sendMessage(message: String) = sendLock.withLock {
        val cipher = cipher
        val frame = if (cipher == null) Frame.Text(message) else {
            val input = message.encodeToByteArray()
            val buf = ByteArray(input.size)
            // The output buffer is the same size as the input, so the cipher here must not change
            // the length of the data. Each frame continues the stream where the last one ended.
            cipher.update(input, 0, input.size, buf, 0)
            Frame.Binary(true, buf)
        }
        session.send(frame)
    }

    /**
     * Returns at once; the close is sent as a command whose result or failure nobody waits for.
     */
    fun close() {
        session.launch {
            executeCommand("closewebsocket")
        }
    }

    /**
     * The reader is launched first so that replies to the subscriptions below and to later
     * commands get handled. This returns once the subscriptions are sent, and reading goes on in
     * the session scope.
     */
    internal suspend fun start(subscribeEvents: List<EventType>) {
        session.launch {
            for (frame in session.incoming) {
                // Read anew for each frame, so a decipher installed by enableEncryption applies
                // from the next frame on.
                val decipher = decipher
                val response = when {
                    frame is Frame.Text -> frame.readText()
                    frame is Frame.Binary && decipher != null -> {
                        // CFB8 keeps the length, so the plaintext fills a buffer of the frame's
                        // size.
                        val buf = ByteArray(frame.data.size)
                        decipher.update(frame.data, 0, buf.size, buf, 0)
                        buf.decodeToString()
                    }
                    else -> continue
                }
                // Only parse failures are printed and skipped; any other exception from onReceive
                // ends the reading loop.
                try {
                    onReceive(response)
                } catch (e: SerializationException) {
                    println(e.message)
                }
            }
        }

        for (eventType in subscribeEvents) {
            subscribeEvent(eventType)
        }
    }

    private suspend inline fun sendPacket(messagePurpose: String, requestId: Uuid = Uuid.random(), body: JsonObjectBuilder.() -> Unit) {
        sendMessage(
            json.encodeToString(buildJsonObject {
                putJsonObject("header") {
                    put("requestId", requestId.toString())
                    put("messagePurpose", messagePurpose)
                    put("messageType", messagePurpose)
                    put("version", 1)
                }

                putJsonObject("body") {
                    body()
                }
            })
        )
    }

    internal suspend fun onReceive(response: String) {
        val (header, body) = json.decodeFromString<Packet>(response)
        when (header.messagePurpose) {
            ReceiveMessagePurpose.CommandResponse -> {
                // A reply whose id is unknown or already answered is ignored.
                val continuation = commandCallbacks.remove(header.requestId)
                if (continuation != null) {
                    // Success is judged by the top bit of the signed status: 0 passes, while any
                    // negative code, such as -2147483647, fails.
                    val statusCode = body["statusCode"]!!.jsonPrimitive.int
                    if ((statusCode and 0x80000000u.toInt()) == 0) {
                        continuation.resume(body)
                    } else {
                        val statusMessage = body["statusMessage"]!!.jsonPrimitive.content
                        continuation.resumeWithException(CommandException(statusCode, statusMessage))
                    }
                }
            }
            ReceiveMessagePurpose.Error -> {
                // An error answers the request it names: that command fails with it, and reading
                // goes on
                commandCallbacks.remove(header.requestId)?.resumeWithException(Exception(response))
            }
            ReceiveMessagePurpose.Event -> {
                val event = if (header.version == 1) {
                    // Legacy format: event data is split into properties and optional measurements
                    val eventBody = json.decodeFromJsonElement<EventBody>(body)
                    val eventType = EventType.valueOf(eventBody.eventName)
                    val properties = eventBody.properties
                    val measurements = eventBody.measurements
                    // putAll lets a measurement override a property of the same name in the merged
                    // object.
                    json.decodeFromJsonElement(eventType.serializer,
                        if (measurements == null) properties else {
                            JsonObject(
                                properties.toMutableMap().also { it.putAll(measurements) }
                            )
                        }
                    ).also {
                        // The result is discarded; it only makes the event fail with a
                        // SerializationException when the common properties don't parse.
                        json.decodeFromJsonElement<LegacyCommonProperty>(properties)
                    }
                } else {
                    // Other versions name the event in the header and carry its data as the whole
                    // body.
                    val eventType = EventType.valueOf(header.eventName!!)
                    json.decodeFromJsonElement(eventType.serializer, body)
                }
                // The channel is unlimited, so this send does not suspend the reader.
                eventChannel.send(event)
            }
            // resume only lets enableEncryption continue later; the await stops this loop from
            // reading another frame until the ciphers are in place.
            ReceiveMessagePurpose.WsEncrypt -> {
                commandCallbacks.remove(header.requestId)?.let {
                    it.resume(body)
                    encryptionEnabled.await()
                }
            }
        }
    }

    /**
     * Uses the same header layout as sendPacket, but the request id is never stored, so any
     * commandResponse to it finds no callback and is dropped.
     */
    private suspend fun sendEventRequest(eventType: EventType, subscribe: Boolean) {
        val messagePurpose = if (subscribe) "subscribe" else "unsubscribe"
        val requestId = Uuid.random()
        sendMessage(
            json.encodeToString(buildJsonObject {
                putJsonObject("header") {
                    put("requestId", requestId.toString())
                    put("messagePurpose", messagePurpose)
                    put("messageType", messagePurpose)
                    put("version", 1)
                }

                putJsonObject("body") {
                    put("eventName", eventType.name)
                }
            })
        )
    }

    @OptIn(ExperimentalEncodingApi::class)
    internal suspend fun enableEncryption() {
        val ecdh = Ecdh()
        val serverPublicKeyBase64 = ecdh.begin()
        // The 16-byte nonce is set as the exchange's salt and also sent base64-encoded, quoted
        // next to the server key in the command line.
        val salt = generateNonce(16)
        ecdh.salt = salt
        val saltBase64 = Base64.Default.encode(salt)
        val result = executeCommand("enableencryption \"$serverPublicKeyBase64\" \"$saltBase64\"")
        // The client's public key comes from the body of the reply to that command.
        val clientPublicKeyBase64 = result["publicKey"]!!.jsonPrimitive.content
        val key = ecdh.computeSecret(clientPublicKeyBase64)
        // From here on every frame either way is AES-256-CFB8 with the shared key
        cipher = Cipher(CipherAlgorithm.AES256_CFB8).apply { init(true, key) }
        decipher = Cipher(CipherAlgorithm.AES256_CFB8).apply { init(false, key) }
        // Completed last, so the waiting reader resumes only after both ciphers are set.
        encryptionEnabled.complete(Unit)
    }
}
