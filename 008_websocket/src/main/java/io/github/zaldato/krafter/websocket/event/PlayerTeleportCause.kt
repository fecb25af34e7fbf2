/*
 * Names the five reasons a player's teleport can be attributed to.
 */
package io.github.zaldato.krafter.websocket.event

enum class PlayerTeleportCause {
    Unknown,
    Projectile,
    ChorusFruit,
    Command,
    Behavior,
}
