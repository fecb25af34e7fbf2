package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.Sha256
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.withCharset
import kotlin.io.encoding.Base64
import kotlin.text.Charsets
import kotlin.time.Clock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject

class PlayFabApi : AutoCloseable {
    companion object {
        private fun ByteArray.toHexString(): String {
            val r = StringBuilder(size * 2)
            for (b in this) {
                // Masking with 0xf copes with negative bytes. For example, -1 gives "FF".
                r.append("0123456789ABCDEF"[(b.toInt() shr 4) and 0xf])
                r.append("0123456789ABCDEF"[b.toInt() and 0xf])
            }
            return r.toString()
        }
    }

    private var client: HttpClient = krafterHttpClient()
    private val sha256 = Sha256()

    var entityToken: String? = null
        private set

    suspend fun getCurrencies(): JsonObject {
        val response = client.post {
            url { encodedPath = "/inventory/GetVirtualCurrencies" }
            val token = entityToken
            // With no entity token, this throws IllegalStateException before any request is sent.
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody<JsonObject?>(null)
        }
        val result: Result<JsonObject> = response.body()
        if (result.code == 200) {
            val currencies = result.data!!
            return currencies
        }
        throw Exception(response.bodyAsText())
    }

    /**
     * Posts a request with the PlayFab SDK headers. When [playerSecret] is given, the body is signed:
     * `x-playfab-signature` is `base64(sha256(body + ".<timestamp>.<secret>"))`.
     */
    private suspend inline fun postWithSdk(
        path: String,
        playerSecret: String? = null,
        builderAction: JsonObjectBuilder.() -> Unit,
    ): JsonObject {
        val result: Result<JsonObject> = client.post {
            url { encodedPath = path }
            header("x-playfabsdk", "XPlatCppSdk-3.6.190304")
            // Failures are read from result.code, not from the HTTP status.
            header("x-reporterrorassuccess", "true")
            val json = buildJsonObject(builderAction)
            playerSecret?.let {
                // The signature covers json.toString(), so it only matches if the body sent by
                // setBody serializes to the same text.
                sha256.update(json.toString().encodeToByteArray())
                // The same timestamp string goes into the hash and the x-playfab-timestamp header,
                // so it is read once and reused.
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
        // Only the numeric code is kept in the exception; the response body is dropped.
        if (result.code != 200) throw Exception(result.code.toString())
        return result.data!!
    }

    override fun close() {
        client.close()
    }
}
