/*
 * Sealed, serializable base class that the event payload classes extend, so they can be serialized
 * polymorphically.
 */
package io.github.zaldato.krafter.websocket.event

import kotlinx.serialization.Serializable

@Serializable
public sealed class Event
