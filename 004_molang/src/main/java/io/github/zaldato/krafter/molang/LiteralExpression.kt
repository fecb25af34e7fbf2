/*
 * Leaf node wrapping a NUMBER or STRING token, which the environment turns into a value.
 */
package io.github.zaldato.krafter.molang

class LiteralExpression(val value: Token) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitLiteralExpression(this)
}
