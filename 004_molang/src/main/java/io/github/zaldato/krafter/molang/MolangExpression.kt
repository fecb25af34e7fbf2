/*
 * Sealed root of the syntax tree: each node's accept calls the matching visitor method and returns
 * that visitor's result type.
 */
package io.github.zaldato.krafter.molang

sealed interface MolangExpression {

    fun <R> accept(visitor: MolangVisitor<R>): R
}
