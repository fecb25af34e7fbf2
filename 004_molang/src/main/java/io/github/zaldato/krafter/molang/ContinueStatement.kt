/*
 * Node for continue, keeping its source token; accept calls visitContinueStatement.
 */
package io.github.zaldato.krafter.molang

class ContinueStatement(val token: Token) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitContinueStatement(this)
}
