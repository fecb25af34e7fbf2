/*
 * Marks the value types; being sealed, it is implemented only within this module and package.
 */
package io.github.zaldato.krafter.molang

sealed interface MolangValue
