/*
 * Wraps one value of any type as a serializable data property.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class SavedData<T>(
    val data: T,
)
