/*
 * Tree node applying a prefix operator, NOT or MINUS from the parser, to one operand.
 */
package io.github.zaldato.krafter.molang

class UnaryExpression(val operator: TokenType, val value: MolangExpression) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitUnaryExpression(this)
}
