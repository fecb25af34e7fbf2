/*
 * Declares the Hopper class, which has no members and no supertype.
 */
package io.github.zaldato.krafter.world.chunk.blockentity

class Hopper
