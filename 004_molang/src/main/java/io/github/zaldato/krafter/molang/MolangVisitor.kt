/*
 * Walks the expression tree with one method per node type, each returning R. A node's accept calls
 * the matching method on the visitor it is given, so each visitor decides whether and in what
 * order child nodes are visited.
 */
package io.github.zaldato.krafter.molang

interface MolangVisitor<R> {
    fun visitBinaryConditionalExpression(expression: BinaryConditionalExpression): R
    fun visitBinaryExpression(expression: BinaryExpression): R
    fun visitBlockExpression(expression: BlockExpression): R
    fun visitUnaryExpression(expression: UnaryExpression): R
    fun visitGroupExpression(expression: GroupExpression): R
    fun visitLiteralExpression(expression: LiteralExpression): R
    fun visitTernaryOperationExpression(expression: TernaryOperationExpression): R
    fun visitLoopExpression(expression: LoopExpression): R
    fun visitReturnExpression(expression: ReturnExpression): R
    fun visitBreakStatement(expression: BreakStatement): R
    fun visitContinueStatement(expression: ContinueStatement): R
}
