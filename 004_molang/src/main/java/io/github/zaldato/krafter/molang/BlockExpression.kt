/*
 * Node for a sequence of expressions; accept passes it to visitBlockExpression.
 */
package io.github.zaldato.krafter.molang

class BlockExpression(val expressions: List<MolangExpression>) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitBlockExpression(this)
}
