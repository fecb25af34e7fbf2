/*
 * Serializable structure record carrying only a list of integer sizes.
 */
package io.github.zaldato.krafter.world.data

import kotlinx.serialization.Serializable

@Serializable
class Structure(val size: List<Int>)
