/*
 * Serializable holder for one connection address, stored under the key URL.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EduCodeConnection(
    @SerialName("URL") var url: String
)
