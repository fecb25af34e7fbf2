/*
 * Wraps the PlayFab HTTP API for one player session: it logs in, keeps the resulting identifiers
 * and tokens in mutable fields, and uses them for later catalog, inventory and profile calls.
 * Every request goes through a configured copy of the given Ktor client, which sends it to the
 * title's PlayFab host. Each reply is decoded into a generic envelope whose code is compared with
 * 200, and anything else is thrown as an Exception. A login method must succeed first, because it
 * sets playFabId and entityToken and then calls refreshEntityToken. The authenticated helpers fail
 * a check while entityToken is null.
 */
package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Rsa
import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.encodedPath
import io.ktor.http.path
import io.ktor.http.userAgent
import io.ktor.http.withCharset
import io.ktor.serialization.kotlinx.json.json
import java.security.SecureRandom
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.text.Charsets
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * PlayFab API 客户端类
 *
 * @param client The HTTP client used to make requests; a configured copy of it is used.
 */
@OptIn(ExperimentalEncodingApi::class)
class PlayFabApi(
    var language: String = "en-US",
    client: HttpClient = HttpClient(),
) : AutoCloseable {
    /// The underlying Ktor client instance.
    // A configured copy of the given client, as BedrockClient and MinecraftServicesClient make.
    private var client: HttpClient = client.config {
        // Builds the copy with this class's setup. In Ktor the defaultRequest block runs again for
        // every request, so a later change to language affects later requests.
        configureClient()
    }
    /**
     * One digest instance is shared by all three signing paths. Each signature feeds it the body,
     * then the timestamp and secret, then reads the digest, one step after another on the same
     * object.
     */
    private val sha256 = Sha256()

    /**
     * Set from the login reply and sent as the entity Id by refreshEntityToken and
     * putMasterPlayerAccount.
     */
    var playFabId: String? = null
    /**
     * Set first from the login reply, then replaced by refreshEntityToken. It is attached as
     * x-entitytoken whenever it is non-null.
     */
    var entityToken: String? = null
    /**
     * Only refreshEntityToken assigns this, so it stays null until a login has completed.
     */
    var tokenExpiration: Instant? = null
    /**
     * Assigned by every login path and not read anywhere in this class.
     */
    var sessionTicket: String? = null

    /**
     * The response envelope. data is optional, yet every caller that sees code 200 reads it with
     * !!, so a 200 reply without data throws a NullPointerException.
     */
    @Serializable
    private class Result<T>(
        @SerialName("code") val code: Int,
        @SerialName("status") val status: String,
        @SerialName("data") val data: T? = null,
    )

    /**
     * The credential pair that the parameterless loginWithCustomId creates and returns, and that
     * the overload taking ClientData accepts for a later login.
     */
    @Serializable
    data class ClientData(
        @SerialName("CustomId") val customId: String,
        @SerialName("PlayerSecret") val playerSecret: String
    )

    /**
     * JSON content negotiation, gzip and deflate, and every request sent over HTTPS to
     * [PLAYFAB_API_URL] with the SDK's user agent and this instance's language.
     */
    private fun HttpClientConfig<*>.configureClient() {
        /**
         * ignoreUnknownKeys lets the envelope and the result models skip reply fields they do not
         * declare.
         */
        install(ContentNegotiation) {
            json(Json {
                ignoreUnknownKeys = true
            })
        }
        install(ContentEncoding) {
            gzip()
            deflate()
        }
        /**
         * Requests name only a path, and this block fills in HTTPS and the title-specific host.
         */
        defaultRequest {
            header(HttpHeaders.AcceptLanguage, language)
            userAgent(USER_AGENT)
            url {
                protocol = URLProtocol.HTTPS
                host = PLAYFAB_API_URL
            }
        }
    }

    // region Authentication
    /**
     * Retrieves the title's RSA public key.
     *
     * @return The Base64-decoded public key bytes.
     */
    private suspend fun getPublicKey(): ByteArray {
        // POST /Client/GetTitlePublicKey
        val response = postWithSdk<JsonObject>("Client/GetTitlePublicKey") {
            // The title id and shared secret are sent in plain JSON. This is the only request that
            // sends them.
            put("TitleId", TITLE_ID)
            put("TitleSharedSecret", TITLE_SECRET)
        }

        // Fail on any non-200 result code.
        if (response.code != 200) {
            // The exception message is only the numeric code, for example "400".
            throw Exception(response.code.toString())
        }
        // Throws a NullPointerException if data or the RSAPublicKey field is missing.
        // Base64.decode throws on malformed text.
        return Base64.decode(response.data!!["RSAPublicKey"]!!.jsonPrimitive.content)
    }

    /**
     * Creates fresh credentials and registers them. The serialized ClientData is encrypted with
     * the title's RSA key and sent as EncryptedRequest with CreateAccount true. On success the
     * fields are stored, the entity token is refreshed, and the credentials are returned so the
     * caller can reuse them.
     */
    suspend fun loginWithCustomId(): ClientData {
        val publicKey = getPublicKey()
        // The 16 random bytes give 32 uppercase hex characters, which are then lowercased. The id
        // is therefore "MCPF" plus 32 characters in 0-9a-f, 36 characters in all.
        val customId = "MCPF${randomBytes(16).toHexString().lowercase()}"
        // The 32 random bytes encode to 44 Base64 characters, including one "=" of padding.
        val clientSecret = Base64.encode(randomBytes(32))
        val clientData = ClientData(customId, clientSecret)
        // The SerialName annotations give the keys, so the text is
        // {"CustomId":"MCPF…","PlayerSecret":"…"}.
        val data = Json.encodeToString(clientData)
        // The JSON is UTF-8 encoded, encrypted by the unshown Rsa helper, and Base64-encoded so it
        // can travel as a JSON string.
        val encryptedRequest = Base64.encode(Rsa.encrypt(publicKey, data.encodeToByteArray()))

        // The custom id travels only inside the encrypted request, so the plain field stays null
        val result = client.post {
            // The segment is appended to the default request's empty path, so the request goes to
            // /Client/LoginWithCustomID.
            url { appendPathSegments("Client/LoginWithCustomID") }
            header("x-playfabsdk", PLAYFAB_SDK)
            header("x-reporterrorassuccess", "true")
            val body = buildJsonObject {
                put("CreateAccount", true)
                put("CustomId", null)
                put("EncryptedRequest", encryptedRequest)
                putJsonObject("InfoRequestParameters") {
                    put("GetUserAccountInfo", true)
                    put("GetPlayerStatistics", true)
                    put("GetUserData", true)
                    put("GetUserInventory", true)
                }
                put("PlayerSecret", null)
                put("TitleId", TITLE_ID)
            }
            // On a first login entityToken is normally still null, so this header is left out.
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }.body<Result<JsonObject>>()
        // The message is only the code, as in getPublicKey.
        if (result.code != 200) throw Exception(result.code.toString())
        val response = result.data!!

        // The login reply nests the token inside an EntityToken object. refreshEntityToken reads
        // it as a plain string instead.
        entityToken = response["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
        playFabId = response["PlayFabId"]!!.jsonPrimitive.content
        sessionTicket = response["SessionTicket"]!!.jsonPrimitive.content
        // The token just stored is sent as x-entitytoken and replaced with the one returned by
        // GetEntityToken.
        refreshEntityToken()
        return clientData
    }

    // Logs in with a custom id, signing the request when a player secret is present, and
    // stores the entity token, PlayFab id and session ticket from the reply.
    suspend fun loginWithCustomId(clientData: ClientData) {
        val customId = clientData.customId
        val playerSecret = clientData.playerSecret
        val path = "Client/LoginWithCustomID"
        val requestBuilder = HttpRequestBuilder()
        requestBuilder.run {
            url { appendPathSegments(path) }
            headers.run {
                append("x-playfabsdk", PLAYFAB_SDK)
                append("x-reporterrorassuccess", "true")
            }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(buildJsonObject {
                put("CreateAccount", null)
                put("CustomId", customId)
                put("EncryptedRequest", null)
                putJsonObject("InfoRequestParameters") {}
                put("PlayerSecret", null)
                put("TitleId", TITLE_ID)
            })
            // Signs the body with the current time and the player secret.
            if (playerSecret != null) {
                // Right after setBody, the builder's body still holds the JsonObject, so toString
                // gives the JSON text that is hashed.
                val request = body.toString()
                sha256.update(request.encodeToByteArray())
                // Instant.toString gives ISO-8601 text. The same string goes into the timestamp
                // header so that the hash input can be rebuilt from the request.
                val timestamp = Clock.System.now().toString()
                sha256.update(".$timestamp.$playerSecret".encodeToByteArray())
                // This is the same scheme as postWithSdk: Base64 of SHA-256 over
                // "<body>.<timestamp>.<secret>".
                val sign = Base64.Default.encode(sha256.digest())
                headers.append("x-playfab-signature", sign)
                headers.append("x-playfab-timestamp", timestamp)
            }
            entityToken?.let {
                headers.append("x-entitytoken", it)
            }
            // client.post with a builder also sets POST, so this line restates the method.
            method = HttpMethod.Post
        }
        val result = client.post(requestBuilder).body<Result<JsonObject>>()
        if (result.code != 200) {
            throw Exception(result.code.toString())
        }
        val response = result.data!!
        entityToken = response["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
        playFabId = response["PlayFabId"]!!.jsonPrimitive.content
        sessionTicket = response["SessionTicket"]!!.jsonPrimitive.content
        refreshEntityToken()
    }

    /**
     * Sends the Xbox token to LoginWithXbox with CreateAccount true and no custom id, signature or
     * encrypted request.
     */
    suspend fun loginWithXbox(xboxToken: String) = login(true, xboxToken)

    /**
     * A general login that picks the endpoint from isXbox. For example, login(false, customId =
     * "abc") posts to LoginWithCustomID with CreateAccount null and CustomId "abc", and adds no
     * XboxToken. With a playerSecret, the body is signed as in postWithSdk.
     */
    suspend fun login(
        isXbox: Boolean,
        xboxToken: String = "",
        customId: String? = null,
        playerSecret: String? = null,
        encryptedRequest: String? = null
    ) {
        val path = if (isXbox) {
            "Client/LoginWithXbox"
        } else {
            "Client/LoginWithCustomID"
        }
        val body = buildJsonObject {
            // CreateAccount is true for Xbox or when an encrypted request is given, and JSON null
            // otherwise.
            put("CreateAccount", if (isXbox || encryptedRequest != null) true else null)
            // The Xbox body has no CustomId key at all, while the custom-id body always has one,
            // even if it is null.
            if (!isXbox) {
                put("CustomId", customId)
            }
            put("EncryptedRequest", encryptedRequest)
            putJsonObject("InfoRequestParameters") {
                put("GetCharacterInventories", false)
                put("GetCharacterList", false)
                put("GetPlayerProfile", true)
                put("GetPlayerStatistics", false)
                put("GetCharacterStatistics", false)
                // Asks the login reply to include these two title data keys alongside the profile.
                putJsonArray("TitleDataKeys") {
                    add("__ConfidentialClientTitleData")
                    add("ServerInfoUrl")
                }
                putJsonObject("ProfileConstraints") {
                    put("ShowDisplayName", true)
                }
            }
            put("PlayerSecret", null)
            put("TitleId", TITLE_ID)
            if (isXbox) {
                put("XboxToken", xboxToken)
            }
        }
        val response = client.post {
            url {
                // encodedPath replaces the path rather than appending to it. That gives the same
                // result here, because the default path is empty.
                encodedPath = path
            }
            header("x-playfabsdk", PLAYFAB_SDK)
            header("x-reporterrorassuccess", "true")
            if (playerSecret != null) {
                // Signature is SHA-256 over "<body>.<timestamp>.<playerSecret>", Base64 encoded
                sha256.update(body.toString().encodeToByteArray())
                val timestamp = Clock.System.now().toString()
                sha256.update(".$timestamp.$playerSecret".encodeToByteArray())
                val signature = Base64.encode(sha256.digest())
                header("x-playfab-signature", signature)
                header("x-playfab-timestamp", timestamp)
            }
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }
        val result = response.body<Result<JsonObject>>()
        // Any other code throws, leaving the fields as they were before this call.
        if (result.code == 200) {
            entityToken = result.data!!["EntityToken"]!!.jsonObject["EntityToken"]!!.jsonPrimitive.content
            playFabId = result.data["PlayFabId"]!!.jsonPrimitive.content
            sessionTicket = result.data["SessionTicket"]!!.jsonPrimitive.content
            refreshEntityToken()
        } else {
            throw Exception(result.code.toString())
        }
    }

    /**
     * Exchanges the current entity token for a master_player_account token for playFabId and
     * records its expiration. It relies on a login having just set playFabId and entityToken.
     * Otherwise the entity Id is sent as JSON null.
     */
    private suspend fun refreshEntityToken() {
        val path = "/Authentication/GetEntityToken"
        val body = buildJsonObject {
            putJsonObject("Entity") {
                put("Id", playFabId)
                put("Type", "master_player_account")
            }
        }
        val response = client.post {
            url {
                encodedPath = path
            }
            header("x-playfabsdk", PLAYFAB_SDK)
            header("x-reporterrorassuccess", "true")
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(body)
        }
        val result = response.body<Result<JsonObject>>()
        if (result.code == 200) {
            // Here EntityToken is a top-level string, unlike the nested object in the login reply.
            entityToken = result.data!!["EntityToken"]!!.jsonPrimitive.content
            // Instant.parse expects ISO-8601 text and throws if the value is missing or malformed.
            tokenExpiration = Instant.parse(result.data["TokenExpiration"]!!.jsonPrimitive.content)
        } else {
            throw Exception(result.code.toString())
        }
    }
    // endregion

    suspend fun getProfile(): JsonObject {
        // Sent through postWithSdk without a secret, so the request is unsigned. A non-200 code
        // has already thrown before data is read.
        val objects = postWithSdk<JsonObject>("/Object/GetObjects") {
            putJsonObject("Entity") {
                putMasterPlayerAccount(this)
            }
            // EscapeObject is sent as JSON null.
            put("EscapeObject", null)
        }
        // Throws a NullPointerException if Objects is missing, and an IllegalArgumentException if
        // it is not a JSON object.
        return objects.data!!["Objects"]!!.jsonObject
    }

    /**
     * Searches the catalog with an OData-style filter and ordering. By default it returns the
     * newest 60 marketplace or persona items. search and skip are left out of the body when null,
     * so the first call usually passes skip = null and a later page passes a skip such as 60.
     */
    suspend fun search(
        searchText: String? = null,
        filter: String = "((contentType eq 'MarketplaceDurableCatalog_V1.2') or (contentType eq 'PersonaDurable'))",
        orderBy: String = "startDate desc",
        top: Int = 60,
        skip: Int? = null,
    ): List<MarketplaceItem> {
        // post requires an entity token, so calling this before a login fails the check with
        // IllegalStateException.
        return post<SearchResult>("Catalog/Search") {
            put("count", true)
            put("filter", filter)
            put("orderBy", orderBy)
            put("scid", "SCID_PLACEHOLDER")
            if (searchText != null) {
                put("search", searchText)
            }
            put("top", top)
            if (skip != null) {
                put("skip", skip)
            }
        }.items
    }

    /**
     * Fetches one published item by id and returns the item field of the typed result.
     */
    suspend fun getItem(itemId: String): MarketplaceItem {
        val response = client.post("Catalog/GetPublishedItem") {
            val token = entityToken
            // Before any login entityToken is null, and check throws IllegalStateException before
            // the request is sent.
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                put("ItemId", itemId)
                put("ETag", "")
            })
        }
        val data = response.body<Result<ItemDetailResult>>()
        return if (data.code == 200) {
            data.data!!.item
        } else {
            // The error message is the full reply text, not just the code.
            throw Exception(response.bodyAsText())
        }
    }

    /**
     * Requests inventory items for the given device id and returns the result data as JSON text,
     * not as parsed objects.
     */
    suspend fun getInventory(deviceId: String): String {
        val response = client.post("inventory/GetInventoryItems") {
            val token = entityToken
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(buildJsonObject {
                putJsonObject("ReceiptData") {
                    put("DeviceId", deviceId)
                }
            })
        }
        val data = response.body<Result<JsonObject>>()
        return if (data.code == 200) {
            Json.encodeToString(data.data!!)
        } else {
            throw Exception(response.bodyAsText())
        }
    }

    /**
     * Reads the player's virtual currencies, returning the data object on code 200 and otherwise
     * throwing with the reply text.
     */
    suspend fun getCurrencies(): JsonObject {
        val response = client.post {
            url { encodedPath = "/inventory/GetVirtualCurrencies" }
            val token = entityToken
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody<JsonObject?>(null)
        }
        val result: Result<JsonObject> = response.body()
        if (result.code == 200) {
            return result.data!!
        }
        throw Exception(response.bodyAsText())
    }

    /**
     * Posts a request with the PlayFab SDK headers. When [playerSecret] is given, the body is signed:
     * `x-playfab-signature` is `base64(sha256(body + ".<timestamp>.<secret>"))`.
     */
    private suspend inline fun <reified T> postWithSdk(
        path: String,
        playerSecret: String? = null,
        builderAction: JsonObjectBuilder.() -> Unit,
    ): Result<T> {
        // Returns the whole envelope, unlike post, which unwraps data. The entity token is
        // optional here, not required.
        val result: Result<T> = client.post {
            url { encodedPath = path }
            header("x-playfabsdk", PLAYFAB_SDK)
            header("x-reporterrorassuccess", "true")
            // The JSON is built once, so the object that is hashed is the same one that is sent.
            val json = buildJsonObject(builderAction)
            playerSecret?.let {
                sha256.update(json.toString().encodeToByteArray())
                val timestamp = Clock.System.now().toString()
                sha256.update(".$timestamp.$it".encodeToByteArray())
                val signature = Base64.encode(sha256.digest())
                header("x-playfab-signature", signature)
                header("x-playfab-timestamp", timestamp)
            }
            entityToken?.let { header("x-entitytoken", it) }
            contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
            setBody(json)
        }.body()
        // The message is only the result code.
        if (result.code != 200) throw Exception(result.code.toString())
        return result
    }

    /**
     * Builds the body with the given builder and delegates to the overload below.
     */
    private suspend inline fun <reified T> post(path: String, builderAction: JsonObjectBuilder.() -> Unit): T =
        post<T>(path, buildJsonObject(builderAction))

    // Sends an authenticated JSON POST and unwraps the PlayFab result envelope.
    private suspend inline fun <reified T> post(path: String, body: JsonObject? = null): T {
        val response = client.post {
            url { path(path) }
            val token = entityToken
            // Rejects calls made before login with IllegalStateException.
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        val result = response.body<Result<T>>()
        // Throws with the raw reply text. A 200 reply without data throws a NullPointerException
        // on the next line.
        if (result.code != 200) throw Exception(response.bodyAsText())
        return result.data!!
    }

    /**
     * Writes the entity reference that refreshEntityToken also builds. Id becomes JSON null if no
     * login has run.
     */
    private fun putMasterPlayerAccount(builder: JsonObjectBuilder) {
        builder.put("Id", playFabId)
        builder.put("Type", "master_player_account")
    }

    private fun putDeviceId(builder: JsonObjectBuilder, deviceId: String) {
        builder.put("DeviceId", deviceId)
    }

    /**
     * Closes the configured copy made in the constructor.
     */
    override fun close() {
        client.close()
    }

    companion object {
        /**
         * One shared generator serves every credential that randomBytes creates.
         */
        private val secureRandom = SecureRandom()

        private fun randomBytes(size: Int): ByteArray = ByteArray(size).also { secureRandom.nextBytes(it) }

        /**
         * Converts a ByteArray into its uppercase hexadecimal string (A-F, 0-9).
         * @return The resulting hexadecimal string.
         */
        private fun ByteArray.toHexString(): String {
            // Pre-allocate the StringBuilder capacity for performance
            val result = StringBuilder(this.size * 2)

            // Each byte gives two characters, for example 0x3F gives "3F". A negative byte is
            // sign-extended by toInt, but the masks keep only four bits, so -1 gives "FF".
            for (b in this) {
                // Get the high 4 bits and map to the corresponding hex character
                result.append(hexCode[(b.toInt() shr 4) and 0x0F])
                // Get the low 4 bits and map to the corresponding hex character
                result.append(hexCode[b.toInt() and 0x0F])
            }
            return result.toString()
        }

        /**
         * Sent as the User-Agent on every request through defaultRequest.
         */
        const val USER_AGENT = "libhttpclient/1.0.0.0"
        /**
         * Sent as x-playfabsdk on login, token and postWithSdk requests.
         */
        const val PLAYFAB_SDK = "XPlatCppSdk-3.6.190304"
        const val TITLE_ID = "YOUR_TITLE_ID"
        /**
         * The host is derived from TITLE_ID, so changing the title id changes the host as well.
         */
        const val PLAYFAB_API_URL = "$TITLE_ID.playfabapi.com"
        const val TITLE_SECRET = "YOUR_TITLE_SECRET"
        private const val hexCode = "0123456789ABCDEF"
    }
}
