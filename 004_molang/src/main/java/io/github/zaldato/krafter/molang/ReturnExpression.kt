/*
 * Tree node for `return value`, dispatched to visitReturnExpression.
 */
package io.github.zaldato.krafter.molang

class ReturnExpression(val value: MolangExpression) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitReturnExpression(this)
}
