/*
 * Adds a loadVillages extension to LevelStorage that returns Unit without reading storage.
 */
package io.github.zaldato.krafter.world.data

import io.github.zaldato.krafter.world.LevelStorage

fun LevelStorage.loadVillages() {
}
