/*
 * Checks a login chain, given as JSON whose "chain" field lists either one self-signed JWT or
 * three linked JWTs. parseJWT splits each token into its header key (x5u), its decoded body and
 * the bytes that were signed. verify then checks the ES384 signatures, expiry times and key links.
 * A bad signature or an untrusted key only clears flags in the returned ChainData, while malformed
 * input throws.
 */
package io.github.zaldato.krafter.network.protocol

import io.github.zaldato.krafter.crypto.ECPublicKey
import io.github.zaldato.krafter.crypto.Ecdsa

import kotlin.io.encoding.Base64
import kotlin.time.Clock

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

/**
 * When trustedKeys is null, only ChainData's built-in constant key counts as trusted.
 */
class ChainDataVerifier(val trustedKeys: Collection<String>? = null) {

    /**
     * One verifier is shared by all checks; verifySign re-initializes it with each key before
     * calling verify.
     */
    private val es384 = Ecdsa("ES384")

    /**
     * The `!!` throws NullPointerException when the field is absent.
     */
    private fun getIdentityPublicKey(payload: JsonObject) =
        payload["identityPublicKey"]!!.jsonPrimitive.content

    /**
     * "exp" is read as epoch seconds, the same unit as currentTime in verify.
     */
    private fun getExpire(payload: JsonObject) = payload["exp"]!!.jsonPrimitive.long

    /**
     * Returns the x5u key, the body, and a pair of signed bytes and raw signature.
     */
    private fun parseJWT(jwt: String): Triple<String, JsonObject, Pair<ByteArray, ByteArray>> {
        val parts = jwt.split('.')
        require(parts.size == 3) { "Invalid JWT" }
        // JWT segments are base64url without padding
        val base64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)
        val header = base64.decode(parts[0]).decodeToString()
            .let { Json.decodeFromString<JsonObject>(it) }
        val public = header["x5u"]!!.jsonPrimitive.content
        val body = base64.decode(parts[1]).decodeToString()
            .let { Json.decodeFromString<JsonObject>(it) }
        val sign = base64.decode(parts[2])
        // The signed content is the original encoded header and payload joined by '.', so its
        // bytes match exactly what the signer hashed.
        return Triple(public, body, (parts[0] + "." + parts[1]).encodeToByteArray() to sign)
    }

    private fun verifySign(encodedPublicKey: String, sign: Pair<ByteArray, ByteArray>): Boolean {
        val (content, signature) = sign
        val publicKey = ECPublicKey(encodedPublicKey)
        es384.initVerify(publicKey)
        return es384.verify(content, signature)
    }

    private fun isKeyTrusted(publicKey: String): Boolean {
        if (publicKey == ChainData.MOJANG_PUBLIC_KEY) {
            return true
        }
        // A null collection and an absent key both give false here.
        if (trustedKeys?.contains(publicKey) != true) {
            return false
        }
        return true
    }

    /**
     * titleIdRequired only adds a titleId condition to xboxAuthenticated.
     */
    fun verify(chain: String, titleIdRequired: Boolean = true): ChainData {
        // Decode the JSON object holding the JWT chain
        val body = Json.decodeFromString<Map<String, List<String>>>(chain)

        val chains = body["chain"]
        require(chains != null) { "Illegal ChainData" }
        var expired = false
        var signatureVerified = false
        var xboxAuthenticated = false
        var payload: JsonObject? = null

        val currentTime = Clock.System.now().epochSeconds

        // A chain of 2, 0 or more than 3 tokens falls through to the exception below.
        when (chains.size) {
            1 -> { // self signed
                val (publicKey, data, sign) = parseJWT(chains[0])

                expired = getExpire(data) < currentTime
                payload = data

                signatureVerified = verifySign(publicKey, sign)

                xboxAuthenticated = false
            }

            3 -> { // xbox authenticated
                val (clientPublicKey, clientPayload, clientSign) = parseJWT(chains[0])
                val (serverPublicKey, serverPayload, serverSign) = parseJWT(chains[1])
                val (xboxPublicKey, xboxPayload, xboxSign) = parseJWT(chains[2])

                // Verification step
                val serverKey = getIdentityPublicKey(clientPayload)

                // The chain counts as expired once any one of the three tokens has passed its
                // "exp".
                expired = minOf(
                    minOf(getExpire(clientPayload), getExpire(serverPayload)),
                    getExpire(xboxPayload)
                ) < currentTime
                payload = xboxPayload

                // Each token's identityPublicKey must equal the next token's x5u. Because &&
                // short-circuits, the later signatures are skipped once a link fails.
                signatureVerified = verifySign(clientPublicKey, clientSign) &&
                        serverPublicKey == serverKey &&
                        verifySign(serverPublicKey, serverSign) &&
                        xboxPublicKey == getIdentityPublicKey(serverPayload) &&
                        verifySign(xboxPublicKey, xboxSign)

                // Trust is decided on the key named by the first token, which also signed the
                // second.
                xboxAuthenticated =
                    signatureVerified && isKeyTrusted(serverKey)
            }

            else -> {
                throw IllegalArgumentException("Unexpected ChainData size : ${chains.size}")
            }
        }
        // Both branches set payload or throw, so it is non-null here, and "extraData" must be
        // present.
        val extraData = Json.decodeFromJsonElement<ChainData.ExtraData>(payload["extraData"]!!)
        xboxAuthenticated = xboxAuthenticated && extraData.xuid != null
        if (titleIdRequired) {
            xboxAuthenticated = xboxAuthenticated && extraData.titleId != null
        }
        // This is the key from the single token, or from the third token of a three-token chain.
        val identityPublicKey = getIdentityPublicKey(payload)
        return ChainData(extraData, identityPublicKey, expired, signatureVerified, xboxAuthenticated)
    }
}
