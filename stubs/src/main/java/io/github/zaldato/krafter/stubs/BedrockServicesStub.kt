/*
 * Answers every call in process from the request itself, keeping only player secrets, entity
 * tokens and a counter between calls. Accounts are made up on first login rather than looked up.
 * Logins hand out entity tokens, which later PlayFab calls must send back as x-entitytoken. Every
 * request is recorded in requests before it is answered.
 */
package io.github.zaldato.krafter.stubs

import io.github.zaldato.krafter.crypto.ECKeyPair
import io.github.zaldato.krafter.crypto.ECKeyPairGenerator
import io.github.zaldato.krafter.crypto.Ecdsa
import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.engine.mock.toByteArray
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.headersOf
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.UUID
import javax.crypto.Cipher
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Stand-in for the multiplayer authentication, client discovery, session start and PlayFab
 * services: sign-in and marketplace services that can't be had here. Each endpoint that the
 * api.bedrock clients call is answered from the request, on ktor's MockEngine: hand [client] to
 * BedrockClient, MinecraftServicesClient or PlayFabApi, and no host name is ever resolved.
 */
class BedrockServicesStub {
    /**
     * One request as the stand-in received it.
     */
    class Request(val host: String, val path: String, val headers: Headers, val body: JsonObject)

    val requests = mutableListOf<Request>()

    private val rootKey = ECKeyPairGenerator("P-384").generate()
    private val rsaKey = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

    /**
     * The key that roots every chain the authentication endpoint signs.
     */
    val rootPublicKey: String = rootKey.publicKey.encode()

    private val playerSecrets = HashMap<String, String>()
    private val entityTokens = HashMap<String, String>()
    private var issued = 0

    /**
     * The catalog that Search and GetPublishedItem answer from.
     */
    val catalog: List<JsonObject> = listOf("Castle Builder", "Dragon Skins", "Castle Skins").mapIndexed { index, title ->
        buildJsonObject {
            // The catalog is these three fixed items with empty Contents and Images. The live
            // marketplace serves far more, changing items.
            put("Id", "item-$index")
            putJsonArray("AlternateIds") { add(buildJsonObject { put("Type", "FriendlyId"); put("Value", "friendly-$index") }) }
            put("ContentType", "MarketplaceDurableCatalog_V1.2")
            putJsonArray("Contents") {}
            putJsonObject("DisplayProperties") { put("creatorName", "Stand-in Studio") }
            putJsonObject("Title") { put("NEUTRAL", title) }
            putJsonObject("Description") { put("NEUTRAL", "About $title") }
            putJsonArray("Images") {}
        }
    }

    val client = HttpClient(MockEngine { answer(it) })

    private suspend fun MockRequestHandleScope.answer(request: HttpRequestData): HttpResponseData {
        val text = request.body.toByteArray().decodeToString()
        val body = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrDefault(JsonObject(emptyMap()))
        val path = request.url.encodedPath.trimStart('/')
        requests += Request(request.url.host, path, request.headers, body)
        val host = request.url.host
        return when {
            // Any non-empty Authorization header is accepted and the token is never checked. The
            // real authentication service rejects tokens it cannot validate.
            host == "multiplayer.minecraft.net" && path == "authentication" ->
                if (request.headers[HttpHeaders.Authorization].isNullOrEmpty()) json(HttpStatusCode.Unauthorized, JsonObject(emptyMap()))
                else json(HttpStatusCode.OK, authenticationChain(body["identityPublicKey"]!!.jsonPrimitive.content))
            host == "client.discovery.minecraft-services.net" && path.startsWith("api/v1.0/discovery/MinecraftPE/builds/") ->
                json(HttpStatusCode.OK, discovery(path.substringAfterLast('/')))
            host == "authorization.franchise.minecraft-services.net" && path == "api/v1.0/session/start" ->
                json(HttpStatusCode.OK, sessionStart(body))
            host.endsWith(".playfabapi.com") -> {
                val (code, data) = playFab(path, body, text, request.headers)
                // With x-reporterrorassuccess a failure still comes back as HTTP 200
                val status = if (request.headers["x-reporterrorassuccess"] == "true") 200 else code
                json(HttpStatusCode.fromValue(status), buildJsonObject {
                    put("code", code)
                    put("status", if (code == 200) "OK" else HttpStatusCode.fromValue(code).description)
                    if (code == 200) put("data", data) else put("errorMessage", data)
                })
            }
            else -> json(HttpStatusCode.NotFound, JsonObject(emptyMap()))
        }
    }

    private fun MockRequestHandleScope.json(status: HttpStatusCode, body: JsonElement) =
        respond(body.toString(), status, headersOf(HttpHeaders.ContentType, "application/json"))

    // region Multiplayer authentication, discovery and session start

    private fun jwt(signer: ECKeyPair, claims: JsonObject): String {
        val base64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)
        val header = buildJsonObject { put("alg", "ES384"); put("x5u", signer.publicKey.encode()) }
        val signed = base64.encode(header.toString().encodeToByteArray()) + "." + base64.encode(claims.toString().encodeToByteArray())
        return signed + "." + base64.encode(Ecdsa("ES384").apply { initSign(signer.privateKey) }.sign(signed.encodeToByteArray()))
    }

    /**
     * Two JWTs: the root key vouches for an intermediate key, which vouches for the sent key and
     * names the player that key stands for.
     */
    private fun authenticationChain(identityPublicKey: String): JsonObject {
        val intermediate = ECKeyPairGenerator("P-384").generate()
        val expires = Clock.System.now().plus(2.days).epochSeconds
        val hash = sha256(identityPublicKey.encodeToByteArray())
        val rootToken = jwt(rootKey, buildJsonObject {
            put("certificateAuthority", true)
            put("identityPublicKey", intermediate.publicKey.encode())
            put("exp", expires)
        })
        val playerToken = jwt(intermediate, buildJsonObject {
            put("identityPublicKey", identityPublicKey)
            put("exp", expires)
            putJsonObject("extraData") {
                put("displayName", "Player${hash.toHex().take(6)}")
                put("identity", UUID.nameUUIDFromBytes(hash).toString())
                put("XUID", BigInteger(1, hash.copyOf(6)).toString())
                put("titleId", "0")
            }
        })
        return buildJsonObject { putJsonArray("chain") { add(rootToken); add(playerToken) } }
    }

    private fun discovery(version: String) = buildJsonObject {
        putJsonObject("result") {
            putJsonObject("serviceEnvironments") {
                putJsonObject("auth") {
                    putJsonObject("prod") { put("serviceUri", "https://authorization.franchise.minecraft-services.net") }
                }
            }
            putJsonObject("supportedEnvironments") { putJsonArray(version) { add("prod") } }
        }
    }

    private fun sessionStart(body: JsonObject): JsonObject {
        val user = body["user"]!!.jsonObject
        val device = body["device"]!!.jsonObject
        return buildJsonObject {
            putJsonObject("result") {
                put("authorizationHeader", "MCToken " + sha256((user["token"]!!.jsonPrimitive.content + device["id"]!!.jsonPrimitive.content).encodeToByteArray()).toHex())
                put("validUntil", Clock.System.now().plus(1.days).toString())
            }
        }
    }

    // endregion

    // region PlayFab

    /**
     * The public key as the blob that Rsa reads: bit length at 12, exponent at 16, modulus
     * little-endian from 20.
     */
    private fun publicKeyBlob(): ByteArray {
        val key = rsaKey.public as RSAPublicKey
        val length = key.modulus.bitLength() / 8
        val modulus = key.modulus.toByteArray().takeLast(length).reversed().toByteArray()
        return ByteBuffer.allocate(20 + length).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(12, key.modulus.bitLength()).putInt(16, key.publicExponent.toInt()).put(20, modulus).array()
    }

    private fun playFab(path: String, body: JsonObject, text: String, headers: Headers): Pair<Int, JsonElement> {
        val string = { name: String -> body[name]?.jsonPrimitive?.takeIf { it.isString }?.content }
        val player = headers["x-entitytoken"]?.let { entityTokens[it] }
        // LoginWithXbox accepts any non-empty XboxToken as an account named after it, where
        // PlayFab validates the token with Xbox Live.
        return when (path) {
            "Client/GetTitlePublicKey" -> 200 to buildJsonObject { put("RSAPublicKey", Base64.encode(publicKeyBlob())) }
            "Client/LoginWithCustomID" -> {
                val encrypted = string("EncryptedRequest")
                if (encrypted != null) {
                    // A new account: its id and secret come encrypted with the title's public key
                    val clientData = Json.parseToJsonElement(
                        Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, rsaKey.private) }
                            .doFinal(Base64.decode(encrypted)).decodeToString()
                    ).jsonObject
                    val customId = clientData["CustomId"]!!.jsonPrimitive.content
                    playerSecrets[customId] = clientData["PlayerSecret"]!!.jsonPrimitive.content
                    200 to login(customId)
                } else {
                    val customId = string("CustomId")
                    val secret = playerSecrets[customId]
                    val timestamp = headers["x-playfab-timestamp"]
                    when {
                        customId == null || secret == null -> 1001 to JsonPrimitive("AccountNotFound")
                        // An existing account signs the body with its secret
                        headers["x-playfab-signature"] != Base64.encode(sha256("$text.$timestamp.$secret".encodeToByteArray())) ->
                            401 to JsonPrimitive("InvalidSignature")
                        else -> 200 to login(customId)
                    }
                }
            }
            "Client/LoginWithXbox" -> string("XboxToken")?.takeIf { it.isNotEmpty() }
                ?.let { 200 to login("xbox:$it") } ?: (400 to JsonPrimitive("InvalidXboxToken"))
            "Authentication/GetEntityToken" -> {
                val id = body["Entity"]?.jsonObject?.get("Id")?.jsonPrimitive?.content
                if (player == null || player != id) 401 to JsonPrimitive("NotAuthenticated") else 200 to entityToken(player)
            }
            else -> if (player == null) 401 to JsonPrimitive("NotAuthenticated") else catalogCall(path, body, player)
        }
    }

    private fun catalogCall(path: String, body: JsonObject, player: String): Pair<Int, JsonElement> = when (path) {
        "Catalog/Search" -> {
            val search = body["search"]?.jsonPrimitive?.content
            val found = catalog.filter { item ->
                search == null || item["Title"]!!.jsonObject.values.any { it.jsonPrimitive.content.contains(search, ignoreCase = true) }
            }
            val items = found.drop(body["skip"]?.jsonPrimitive?.content?.toInt() ?: 0).take(body["top"]!!.jsonPrimitive.content.toInt())
            200 to buildJsonObject { put("Count", found.size); put("Items", JsonArray(items)) }
        }
        "Catalog/GetPublishedItem" -> catalog.firstOrNull { it["Id"]!!.jsonPrimitive.content == body["ItemId"]?.jsonPrimitive?.content }
            ?.let { 200 to buildJsonObject { put("Item", it) } } ?: (404 to JsonPrimitive("ItemNotFound"))
        "inventory/GetInventoryItems" -> 200 to buildJsonObject {
            put("DeviceId", body["ReceiptData"]!!.jsonObject["DeviceId"]!!)
            put("PlayFabId", player)
            // Every player's inventory is empty here and its Minecoins balance is always 0,
            // whatever the player owns on the live services.
            putJsonArray("Items") {}
        }
        "inventory/GetVirtualCurrencies" -> 200 to buildJsonObject {
            put("PlayFabId", player)
            putJsonObject("Currencies") { put("Minecoins", 0) }
        }
        "Object/GetObjects" -> 200 to buildJsonObject {
            put("Entity", body["Entity"]!!)
            putJsonObject("Objects") {
                putJsonObject("profile") { put("ObjectName", "profile"); putJsonObject("DataObject") { put("PlayFabId", player) } }
            }
        }
        else -> 404 to JsonPrimitive("NotFound")
    }

    private fun login(account: String): JsonObject {
        val playFabId = sha256(account.encodeToByteArray()).toHex().take(16).uppercase()
        return buildJsonObject {
            put("PlayFabId", playFabId)
            put("SessionTicket", "$playFabId-${++issued}")
            put("EntityToken", entityToken(playFabId))
        }
    }

    private fun entityToken(playFabId: String): JsonObject {
        val token = Base64.encode(sha256("$playFabId:${++issued}".encodeToByteArray()))
        entityTokens[token] = playFabId
        return buildJsonObject {
            put("EntityToken", token)
            put("TokenExpiration", Clock.System.now().plus(1.days).toString())
        }
    }

    // endregion

    private fun sha256(bytes: ByteArray) = Sha256().apply { update(bytes) }.digest()

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
