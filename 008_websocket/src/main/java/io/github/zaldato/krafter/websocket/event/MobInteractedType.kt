/*
 * Lists the kinds of mob interaction; Kotlin gives each constant its ordinal in declaration order,
 * so None is 0.
 */
package io.github.zaldato.krafter.websocket.event

enum class MobInteractedType {
    None,
    Breeding,
    Taming,
    Curing,
    Crafted,
    Shearing,
    Milking,
    Trading,
    Feeding,
    Igniting,
    Coloring,
    Naming,
    Leashing,
    Unleashing,
    PetSleep,
    Trusting,
    Commanding
}
