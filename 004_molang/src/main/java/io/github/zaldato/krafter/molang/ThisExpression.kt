/*
 * Tree node for the `this` keyword, holding the token it was read from.
 */
package io.github.zaldato.krafter.molang

class ThisExpression(val token: Token) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R {
        TODO("Not yet implemented")
    }
}
