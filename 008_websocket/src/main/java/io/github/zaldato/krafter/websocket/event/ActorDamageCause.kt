/*
 * Lists the causes of actor damage as plain constants, without the SerialName mappings that the
 * message-purpose enum uses.
 */
package io.github.zaldato.krafter.websocket.event

enum class ActorDamageCause {
    /**
     * Override comes first, so its ordinal is 0.
     */
    Override,
    Contact,
    EntityAttack,
    Projectile,
    Suffocation,
    Fall,
    Fire,
    FireTick,
    Lava,
    Drowning,
    BlockExplosion,
    EntityExplosion,
    Void,
    Suicide,
    Magic,
    Wither,
    Starve,
    Anvil,
    Thorns,
    FallingBlock,
    Piston,
    FlyIntoWall,
    Magma,
    Fireworks,
    Lightning,
    Charging,
    Temperature,
}
