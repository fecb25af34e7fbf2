/*
 * Names what a received websocket message is for; each SerialName gives the string that kotlinx
 * serialization matches for that constant.
 */
package io.github.zaldato.krafter.websocket

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ReceiveMessagePurpose {
    @SerialName("commandResponse")
    CommandResponse,

    @SerialName("event")
    Event,

    @SerialName("error")
    Error,

    /**
     * Unlike the other three names, this one contains a colon.
     */
    @SerialName("ws:encrypt")
    WsEncrypt
}
