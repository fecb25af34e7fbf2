package io.github.zaldato.krafter.api.bedrock

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.contentType
import io.ktor.http.path
import io.ktor.http.userAgent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class PlayFabApi : AutoCloseable {
    private val language: String
    private var playFabId: String? = null
    private val client: HttpClient = HttpClient {
        install(ContentNegotiation) {
            json(Json {
                // Extra response fields don't fail decoding.
                ignoreUnknownKeys = true
            })
        }
        install(ContentEncoding) {
            gzip()
            deflate()
        }
        defaultRequest {
            header(HttpHeaders.AcceptLanguage, language)
            userAgent("libhttpclient/1.0.0.0")
            url {
                protocol = URLProtocol.HTTPS
                host = "20CA2.playfabapi.com"
            }
        }
    }

    companion object {
        private const val HEX_DIGITS = "0123456789ABCDEF"

        private fun toHexString(bytes: ByteArray): String {
            val r = StringBuilder(bytes.size * 2)
            for (b in bytes) {
                // toInt() sign-extends negative bytes, so the 0xF mask is needed; for 0xAB (-85),
                // shr 4 gives 0xFFFFFFFA, masked to 0xA, giving "AB".
                r.append(HEX_DIGITS[(b.toInt() shr 4) and 0xF])
                r.append(HEX_DIGITS[b.toInt() and 0xF])
            }
            return r.toString()
        }
    }

    private suspend inline fun <reified T> post(path: String, builderAction: JsonObjectBuilder.() -> Unit): T =
        post<T>(path, buildJsonObject(builderAction))

    // Sends an authenticated JSON POST and unwraps the PlayFab result envelope.
    private suspend inline fun <reified T> post(path: String, body: JsonObject? = null): T {
        val response = client.post {
            url { path(path) }
            // Read once into a local so the value checked is the one sent.
            val token = entityToken
            // Throws IllegalStateException before anything is sent when no entity token is held.
            check(token != null)
            header("x-entitytoken", token)
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        val result = response.body<Result<T>>()
        // Failure is decided by the envelope's code field; the raw body text becomes the exception
        // message.
        if (result.code != 200) throw Exception(response.bodyAsText())
        // A 200 envelope without data throws NullPointerException.
        return result.data!!
    }

    override fun close() {
        client.close()
    }

    private fun putMasterPlayerAccount(builder: JsonObjectBuilder) {
        // A null playFabId is written as a JSON null.
        builder.put("Id", playFabId)
        builder.put("Type", "master_player_account")
    }
}
