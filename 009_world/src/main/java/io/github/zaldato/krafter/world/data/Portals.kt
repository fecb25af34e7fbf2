/*
 * Wraps the portal record list so it serializes as one object under PortalRecords.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Portals(
    @SerialName("PortalRecords")
    var portalRecords: List<PortalRecord>
)
