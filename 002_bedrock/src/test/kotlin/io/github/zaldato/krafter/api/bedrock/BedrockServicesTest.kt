/*
 * Tests the Bedrock and Minecraft services clients and the PlayFab client against
 * BedrockServicesStub, whose HTTP client answers each call and records it in stub.requests. Each
 * test calls a client, then checks both the parsed reply and the last or a matching recorded
 * request: its host, path, headers and JSON body. The chain-data test also builds the caller's own
 * signed JWT and runs the whole chain through ChainDataVerifier, with the stub's root key as the
 * only trusted key. The PlayFab tests depend on call order: a login must come before any catalog,
 * inventory or currency call.
 */
package io.github.zaldato.krafter.api.bedrock

import io.github.zaldato.krafter.crypto.ECKeyPairGenerator
import io.github.zaldato.krafter.crypto.Ecdsa
import io.github.zaldato.krafter.network.protocol.ChainDataVerifier
import io.github.zaldato.krafter.stubs.BedrockServicesStub
import io.ktor.client.plugins.ClientRequestException
import io.ktor.http.HttpHeaders
import kotlin.io.encoding.Base64
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class BedrockServicesTest {
    private val stub = BedrockServicesStub()
    /**
     * JWT parts are URL-safe Base64. With ABSENT_OPTIONAL, encoding leaves the padding out and
     * decoding accepts it either with or without.
     */
    private val base64 = Base64.UrlSafe.withPadding(Base64.PaddingOption.ABSENT_OPTIONAL)

    @Test
    fun chainDataVerifiesBehindTheCallersOwnToken() = runBlocking {
        val key = ECKeyPairGenerator("P-384").generate()
        val chain = BedrockClient("XBL3.0 x=1;token", stub.client).getChainData(key.publicKey.encode())
        // The reply is a JSON object whose "chain" array holds JWT strings.
        val jwts = Json.parseToJsonElement(chain).jsonObject["chain"]!!.jsonArray.map { it.jsonPrimitive.content }
        // The header is the part before the first dot, and its x5u names the key that signed the
        // first returned JWT.
        val root = Json.parseToJsonElement(base64.decode(jwts[0].substringBefore('.')).decodeToString()).jsonObject["x5u"]!!.jsonPrimitive.content
        assertEquals(stub.rootPublicKey, root)

        // the caller's self-signed token names the chain's root as the next signer
        val header = base64.encode(buildJsonObject { put("alg", "ES384"); put("x5u", key.publicKey.encode()) }.toString().encodeToByteArray())
        // exp is set one minute ahead, so the verifier does not mark the chain expired.
        val body = base64.encode(buildJsonObject { put("identityPublicKey", root); put("exp", Clock.System.now().epochSeconds + 60) }.toString().encodeToByteArray())
        // The signature covers "header.body" and is appended as the third part.
        val own = "$header.$body." + base64.encode(Ecdsa("ES384").apply { initSign(key.privateKey) }.sign("$header.$body".encodeToByteArray()))
        // The caller's token goes first, ahead of the returned JWTs, and the root key is the only
        // key passed as trusted.
        val data = ChainDataVerifier(listOf(stub.rootPublicKey))
            .verify(buildJsonObject { putJsonArray("chain") { add(own); jwts.forEach { add(it) } } }.toString())
        assertTrue(data.signatureVerified && data.xboxAuthorized && !data.expired)
        // The identity key that comes out of the chain is the same key that was passed to
        // getChainData.
        assertEquals(key.publicKey.encode(), data.identityPublicKey)
        // Shows that the client passes its token on unchanged as the Authorization header.
        assertEquals("XBL3.0 x=1;token", stub.requests.last().headers[HttpHeaders.Authorization])

        // With an empty token the stub answers with a 4xx status, which the Ktor client raises as
        // ClientRequestException.
        assertFailsWith<ClientRequestException> { BedrockClient("", stub.client).getChainData(key.publicKey.encode()) }
        // assertFailsWith returns the exception, so this Unit makes runBlocking, and with it the
        // test method, return Unit.
        Unit
    }

    @Test
    fun servicesClientReachesDiscoveryAndSessionStart() = runBlocking {
        val services = MinecraftServicesClient(stub.client)
        val environment = Json.parseToJsonElement(services.getServiceEnvironment("1.21.90.23")).jsonObject
        // The version must appear as a key in result.supportedEnvironments.
        assertTrue("1.21.90.23" in environment["result"]!!.jsonObject["supportedEnvironments"]!!.jsonObject)
        val session = Json.parseToJsonElement(services.login("1.21.90.23", "device-1", "ticket-1")).jsonObject
        assertTrue(session["result"]!!.jsonObject["authorizationHeader"]!!.jsonPrimitive.content.startsWith("MCToken "))
        val request = stub.requests.last()
        // Comparing pairs checks the host and the path in one assertion.
        assertEquals("authorization.franchise.minecraft-services.net" to "api/v1.0/session/start", request.host to request.path)
        // The version, device id and ticket passed to login must land at device.gameVersion,
        // device.id and user.token in the request body.
        assertEquals("1.21.90.23", request.body["device"]!!.jsonObject["gameVersion"]!!.jsonPrimitive.content)
        assertEquals("device-1", request.body["device"]!!.jsonObject["id"]!!.jsonPrimitive.content)
        assertEquals("ticket-1", request.body["user"]!!.jsonObject["token"]!!.jsonPrimitive.content)
    }

    @Test
    fun playFabLoginsLeaveIdsAndARefreshedToken() = runBlocking {
        val api = PlayFabApi("de-DE", stub.client)
        val clientData = api.loginWithCustomId()
        // With no saved data, loginWithCustomId makes up a custom id that is 36 characters long
        // and starts with "MCPF".
        assertTrue(clientData.customId.startsWith("MCPF") && clientData.customId.length == 36)
        val login = stub.requests.first { it.path == "Client/LoginWithCustomID" }
        assertEquals(PlayFabApi.TITLE_ID, login.body["TitleId"]!!.jsonPrimitive.content)
        // The locale given to the constructor is sent as the Accept-Language header.
        assertEquals("de-DE", login.headers[HttpHeaders.AcceptLanguage])
        val refresh = stub.requests.last()
        assertEquals("Authentication/GetEntityToken", refresh.path)
        // The entity token sent in the refresh request differs from the one held afterwards, which
        // shows that the refresh replaced it.
        assertNotEquals(refresh.headers["x-entitytoken"], api.entityToken)
        // The session ticket begins with the PlayFab id.
        assertTrue(api.tokenExpiration!! > Clock.System.now() && api.sessionTicket!!.startsWith(api.playFabId!!))

        val again = PlayFabApi(client = stub.client)
        // Logging in again with the saved client data reaches the same account.
        again.loginWithCustomId(clientData)
        assertEquals(api.playFabId, again.playFabId)
        // Changing playerSecret makes the stored login fail.
        assertFailsWith<Exception> { PlayFabApi(client = stub.client).loginWithCustomId(clientData.copy(playerSecret = "wrong")) }

        val xbox = PlayFabApi(client = stub.client)
        xbox.loginWithXbox("xbox-token")
        // The Xbox login gets an account of its own.
        assertNotEquals(api.playFabId, xbox.playFabId)
        assertTrue(xbox.entityToken != null && xbox.tokenExpiration != null)
    }

    @Test
    fun playFabCallsNeedALogin() = runBlocking {
        val api = PlayFabApi(client = stub.client)
        // Wrapping each call as a suspend lambda lets one loop assert the same failure for all
        // four calls.
        val calls = listOf<suspend () -> Any>({ api.search() }, { api.getItem("item-0") }, { api.getInventory("d") }, { api.getCurrencies() })
        for (call in calls) assertFailsWith<IllegalStateException> { call() }
        // None of the four refused calls sent a request.
        assertEquals(emptyList(), stub.requests)
        // getProfile is only asserted to throw some Exception, and it comes after the request
        // check.
        assertFailsWith<Exception> { api.getProfile() }

        api.loginWithXbox("xbox-token")
        // A search for "castle" returns item-0 and item-2, in that order.
        assertEquals(listOf("item-0", "item-2"), api.search("castle").map { it.id })
        // With no filter, top = 1 and skip = 1 skip item-0 and return one item, item-1.
        assertEquals(listOf("item-1"), api.search(top = 1, skip = 1).map { it.id })
        // An item's title is a map, read here under the "NEUTRAL" key.
        assertEquals("Dragon Skins", api.getItem("item-1").title["NEUTRAL"])
        assertFailsWith<Exception> { api.getItem("missing") }
        assertContains(api.getInventory("device-7"), "device-7")
        // getCurrencies returns raw JSON that carries the logged-in PlayFabId.
        assertEquals(api.playFabId, api.getCurrencies()["PlayFabId"]!!.jsonPrimitive.content)
        assertEquals(api.playFabId, api.getProfile()["profile"]!!.jsonObject["DataObject"]!!.jsonObject["PlayFabId"]!!.jsonPrimitive.content)
    }
}
