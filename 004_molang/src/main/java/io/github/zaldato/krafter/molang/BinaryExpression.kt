/*
 * Node for an infix operator, holding its token type and both operand expressions.
 */
package io.github.zaldato.krafter.molang

class BinaryExpression(
    val operator: TokenType,
    val left: MolangExpression,
    val right: MolangExpression
) : MolangExpression {

    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitBinaryExpression(this)
}
