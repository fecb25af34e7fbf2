/*
 * Serializable payload for a mob kill, holding the victim, the weapon, four armor slots, an
 * optional player and a hidden-from flag.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

/**
 * Only player has a default, so it is the only field that may be missing when decoding.
 */
@Serializable
class MobKilledEvent(
    val armorFeet: ItemStackBaseObject,
    val armorHead: ItemStackBaseObject,
    val armorLegs: ItemStackBaseObject,
    val armorTorso: ItemStackBaseObject,
    val player: PlayerObject? = null,
    val playerIsHiddenFrom: Boolean,
    val victim: ActorObject,
    val weapon: ItemStackBaseObject
) : Event()
