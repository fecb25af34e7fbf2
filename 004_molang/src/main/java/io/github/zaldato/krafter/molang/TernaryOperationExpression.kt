package io.github.zaldato.krafter.molang

/**
 * `value ? left : right`: left's value when value is nonzero, else right's.
 */
class TernaryOperationExpression(
    val value: MolangExpression,
    val left: MolangExpression,
    val right: MolangExpression
) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitTernaryOperationExpression(this)
}
