/*
 * Tests the packet codec and the login chain verifier. The first test sends a known packet through
 * MinecraftProtocol by numeric id, then shows that an id the protocol doesn't decode yields an
 * UnknownPacket whose raw bytes are written back unchanged. The remaining tests make fresh P-384
 * key pairs, build ES384 tokens from them with jwt, wrap the tokens with chain and pass them to
 * ChainDataVerifier. They check which links verify, when a chain rooted in a trusted key counts as
 * Xbox-authorized, and how expiry and a wrong chain length are reported.
 */
package io.github.zaldato.krafter.network.protocol

import io.github.zaldato.krafter.crypto.ECKeyPair
import io.github.zaldato.krafter.crypto.ECKeyPairGenerator
import io.github.zaldato.krafter.crypto.Ecdsa
import io.github.zaldato.krafter.network.protocol.packet.RequestNetworkSettingsPacket
import io.github.zaldato.krafter.network.protocol.packet.UnknownPacket
import kotlin.io.encoding.Base64
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add

class ProtocolTest {
    @Test
    fun packetsRoundTripByIdAndUnknownOnesKeepTheirBytes() {
        val protocol = MinecraftProtocol(766)
        val sink = Buffer()
        protocol.serialize(RequestNetworkSettingsPacket(766), sink)
        val bytes = sink.readByteArray()
        // The body is the protocol number as a four-byte big-endian int: 766 is 2 * 256 + 254, so
        // the bytes are 0, 0, 2 and 254, which is -2 as a signed byte.
        assertContentEquals(byteArrayOf(0, 0, 2, -2), bytes)
        // The packet id travels apart from the body, so it is passed to deserialize next to bytes
        // that hold only the payload.
        val packet = assertIs<RequestNetworkSettingsPacket>(protocol.deserialize(0xc1, Buffer().apply { write(bytes) }))
        assertEquals(766, packet.protocol)

        val unknown = assertIs<UnknownPacket>(protocol.deserialize(0x01, Buffer().apply { write(byteArrayOf(9, 8, 7)) }))
        assertEquals(0x01, unknown.packetId.toInt())
        // The sink was emptied by readByteArray above, so only the unknown packet's bytes are read
        // next.
        protocol.serialize(unknown, sink)
        assertContentEquals(byteArrayOf(9, 8, 7), sink.readByteArray())
    }

    /**
     * Token segments use the URL-safe base64 alphabet without padding, the form compact JSON web
     * tokens take.
     */
    private val base64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT)
    private val client = ECKeyPairGenerator("P-384").generate()
    private val root = ECKeyPairGenerator("P-384").generate()
    private val xbox = ECKeyPairGenerator("P-384").generate()
    /**
     * An expiry one hour ahead in epoch seconds; subtracting 7200 gives a time one hour in the
     * past.
     */
    private val later = Clock.System.now().epochSeconds + 3600

    /**
     * Builds header.body.signature. The header names ES384 and gives x5u as the encoded public key
     * that claims to have signed. The body gives identity's key, exp and optional extraData. The
     * signature is made with signer's private key over the header and body text joined by a dot.
     * Passing an x5u other than signer yields a header whose named key didn't sign it.
     */
    private fun jwt(signer: ECKeyPair, identity: ECKeyPair, exp: Long = later, extraData: JsonObject? = null, x5u: ECKeyPair = signer): String {
        val header = base64.encode(buildJsonObject { put("alg", "ES384"); put("x5u", x5u.publicKey.encode()) }.toString().encodeToByteArray())
        val body = base64.encode(buildJsonObject {
            put("identityPublicKey", identity.publicKey.encode())
            put("exp", exp)
            extraData?.let { put("extraData", it) }
        }.toString().encodeToByteArray())
        val signature = Ecdsa("ES384").apply { initSign(signer.privateKey) }.sign("$header.$body".encodeToByteArray())
        return "$header.$body.${base64.encode(signature)}"
    }

    /**
     * Wraps the tokens in a JSON object under "chain", in the order given.
     */
    private fun chain(vararg jwts: String) = buildJsonObject { putJsonArray("chain") { jwts.forEach { add(it) } } }.toString()

    /**
     * Includes XUID, so the linked-chain test can check that xuid reaches the result.
     */
    private val extraData = buildJsonObject { put("displayName", "Steve"); put("identity", "uuid"); put("XUID", "123"); put("titleId", "456") }

    @Test
    fun selfSignedChainVerifiesWithoutXbox() {
        // A single token signed by the same key it names: the signature checks against its own
        // header key, but with no trusted key the chain isn't Xbox-authorized, and the exp an hour
        // ahead keeps it unexpired.
        val data = ChainDataVerifier().verify(chain(jwt(client, client, extraData = buildJsonObject { put("displayName", "Alex"); put("identity", "id") })))
        assertEquals(ChainData.ExtraData("Alex", "id"), data.extraData)
        assertEquals(client.publicKey.encode(), data.identityPublicKey)
        assertTrue(data.signatureVerified)
        assertFalse(data.xboxAuthorized || data.expired)
    }

    @Test
    fun linkedChainRootedInATrustedKeyIsXboxAuthorized() {
        // The only trusted key is root's encoded public key.
        val verifier = ChainDataVerifier(listOf(root.publicKey.encode()))
        // Each token's identity key signs the next token: client signs a token naming root, root
        // signs one naming xbox, and xbox signs one naming client, so the last identity, client's
        // key, is the one reported.
        val good = verifier.verify(chain(jwt(client, root), jwt(root, xbox), jwt(xbox, client, extraData = extraData)))
        assertEquals(listOf(true, true, false), listOf(good.signatureVerified, good.xboxAuthorized, good.expired))
        assertEquals("123", good.extraData.xuid)
        assertEquals(client.publicKey.encode(), good.identityPublicKey)
        // The same valid chain fails authorization once no trusted key is configured, so
        // signatureVerified alone doesn't grant it.
        assertFalse(ChainDataVerifier().verify(chain(jwt(client, root), jwt(root, xbox), jwt(xbox, client, extraData = extraData))).xboxAuthorized)

        // the second token signed by another key than the one the first names
        val brokenLink = verifier.verify(chain(jwt(client, root), jwt(xbox, xbox), jwt(xbox, client, extraData = extraData)))
        // The broken link clears signatureVerified, and authorization is cleared with it.
        assertFalse(brokenLink.signatureVerified || brokenLink.xboxAuthorized)
        // the second token claims the root key as signer but isn't signed by it
        val badSignature = verifier.verify(chain(jwt(client, root), jwt(xbox, xbox, x5u = root), jwt(xbox, client, extraData = extraData)))
        assertFalse(badSignature.signatureVerified || badSignature.xboxAuthorized)

        // Only the middle token is out of date, which is enough to set expired.
        val expired = verifier.verify(chain(jwt(client, root), jwt(root, xbox, exp = later - 7200), jwt(xbox, client, extraData = extraData)))
        assertTrue(expired.expired)
        // A chain of two tokens throws, unlike the one- and three-token chains above.
        assertFailsWith<IllegalArgumentException> { verifier.verify(chain(jwt(client, root), jwt(root, xbox))) }
    }
}
