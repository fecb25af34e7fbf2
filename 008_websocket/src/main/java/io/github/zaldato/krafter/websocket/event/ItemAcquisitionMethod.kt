/*
 * Lists the ways an item can be acquired as enum constants, whose declaration order sets each
 * constant's ordinal.
 */
package io.github.zaldato.krafter.websocket.event

enum class ItemAcquisitionMethod {
    None,
    PickedUp,
    Crafted,
    TakenFromChest,
    TakenFromEnderChest,
    Bought,
    Anvil,
    Smelted,
    Brewed,
    Filled,
    Trading,
    Fishing,
    Unknown12,
    Container
}
