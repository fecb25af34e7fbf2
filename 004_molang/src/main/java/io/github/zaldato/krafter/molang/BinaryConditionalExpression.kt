package io.github.zaldato.krafter.molang

/**
 * `value ? branch`: branch's value when value is nonzero, else 0.
 */
class BinaryConditionalExpression(val value: MolangExpression, val branch: MolangExpression) : MolangExpression {
    override fun <R> accept(visitor: MolangVisitor<R>): R = visitor.visitBinaryConditionalExpression(this)
}
