/*
 * Loop node whose block body runs as many times as the count expression gives.
 */
package io.github.zaldato.krafter.molang

class LoopExpression(val count: MolangExpression, val body: BlockExpression) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitLoopExpression(this)
}
