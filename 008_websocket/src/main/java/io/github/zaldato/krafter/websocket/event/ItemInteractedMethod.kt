/*
 * Names the two kinds of item interaction: Use and Place.
 */
package io.github.zaldato.krafter.websocket.event

enum class ItemInteractedMethod {
    Use,
    Place;
}
