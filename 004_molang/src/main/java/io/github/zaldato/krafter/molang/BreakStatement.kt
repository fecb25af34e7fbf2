/*
 * Node for break, keeping its source token; accept calls visitBreakStatement.
 */
package io.github.zaldato.krafter.molang

class BreakStatement(val token: Token) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitBreakStatement(this)
}
