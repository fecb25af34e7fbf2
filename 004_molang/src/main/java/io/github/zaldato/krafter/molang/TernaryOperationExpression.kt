package io.github.zaldato.krafter.molang

/**
 * Only value is kept as a property; left and right are constructor parameters alone.
 */
class TernaryOperationExpression(
    val value: MolangExpression,
    left: MolangExpression,
    right: MolangExpression
) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R {
        TODO("Not yet implemented")
    }
}
