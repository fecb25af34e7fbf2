package io.github.zaldato.krafter.api.bedrock

import io.ktor.client.HttpClient
import io.ktor.client.plugins.compression.ContentEncoding
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.accept
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.userAgent
import io.ktor.http.withCharset

/**
 * Simple client for Minecraft: Bedrock Edition.
 *
 * @param accessToken The token for the Authorization header.
 * @param client The HTTP client used to make requests.
 */
class BedrockClient(
    accessToken: String,
    private var client: HttpClient = HttpClient()
) : AutoCloseable {
    /**
     * Sent verbatim as the Authorization header value, so any scheme prefix must be part of the
     * string.
     */
    var accessToken: String = accessToken

    suspend fun getChainData(encodedPublicKey: String): String {
        return client.post("https://multiplayer.minecraft.net/authentication") {
            // The key is inserted into the JSON text as given, without escaping.
            setBody("{\"identityPublicKey\":\"${encodedPublicKey}\"}")
        }.bodyAsText()
    }

    init {
        // Replaces the client with a configured copy built from it; close() closes that copy, and
        // every request uses these defaults.
        client = client.config {
            install(ContentEncoding) {
                gzip()
                deflate()
            }

            defaultRequest {
                accept(ContentType.Application.Json)
                contentType(ContentType.Application.Json.withCharset(Charsets.UTF_8))
                userAgent("MCPE/Android")
                // Reads the current property value, so a changed token applies to later requests
                header(HttpHeaders.Authorization, this@BedrockClient.accessToken)
            }

            // Non-2xx responses throw instead of returning, so getChainData either yields the body
            // of a successful reply or fails.
            expectSuccess = true
        }
    }

    override fun close() {
        client.close()
    }
}
