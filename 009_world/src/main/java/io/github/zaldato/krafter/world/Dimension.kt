/*
 * Lists three dimensions; declaration order fixes each constant's ordinal.
 */
package io.github.zaldato.krafter.world

enum class Dimension {
    Overworld,
    Nether,
    TheEnd,
}
