/*
 * Evaluates the syntax tree by visiting each node and returning a MolangValue. Numbers are floats,
 * any nonzero value counts as true, and comparisons and logic yield 1 or 0. Operators cast their
 * operands to MolangNumber, so a string in arithmetic or in a condition fails with a
 * ClassCastException. return, break and continue throw the private Jump: loops catch break and
 * continue, and eval catches return and yields its value, so evaluation should start through eval.
 */
package io.github.zaldato.krafter.molang

import io.github.zaldato.krafter.molang.TokenType.*

class MolangEnvironment : MolangVisitor<MolangValue> {

    private val scopes = mutableListOf<MolangStruct>()

    /**
     * `break`, `continue` and `return` unwind to the loop, or to [eval], that takes them.
     */
    private class Jump(val type: TokenType, val value: MolangValue = MolangNumber(0F)) :
        RuntimeException("${type.value} outside a loop", null, false, false)

    // A return anywhere in the tree ends evaluation with its value. A break or continue with no
    // enclosing loop reaches the caller as a RuntimeException whose message comes from the token
    // type's value.
    fun eval(expression: MolangExpression): MolangValue = try {
        expression.accept(this)
    } catch (jump: Jump) {
        if (jump.type != RETURN) throw jump
        jump.value
    }

    override fun visitBinaryConditionalExpression(expression: BinaryConditionalExpression): MolangValue {
        // The branch is evaluated only when the condition is nonzero; otherwise it is never
        // touched.
        val condition = (expression.value.accept(this) as MolangNumber).value
        return if (condition != 0F) expression.branch.accept(this) else MolangNumber(0F)
    }

    override fun visitBinaryExpression(expression: BinaryExpression): MolangValue {
        // Both sides are always evaluated, even for AND and OR, so effects or jumps on the right
        // still happen when the left already decides the result.
        val left = (expression.left.accept(this) as MolangNumber).value
        val right = (expression.right.accept(this) as MolangNumber).value
        return MolangNumber(
            when (expression.operator) {
                ADD -> left + right
                MINUS -> left - right
                MULTIPLY -> left * right
                // Float division never throws: 1/0 gives Infinity and 0/0 gives NaN.
                DIVIDE -> left / right
                AND -> if (left != 0F && right != 0F) 1F else 0F
                OR -> if (left == 0F && right == 0F) 0F else 1F
                LESS -> if (left < right) 1F else 0F
                LESS_EQUAL -> if (left <= right) 1F else 0F
                GREATER -> if (left > right) 1F else 0F
                GREATER_EQUAL -> if (left >= right) 1F else 0F
                EQUAL -> if (left == right) 1F else 0F
                // A NaN on either side gives 0 for EQUAL and 1 for NOT_EQUAL.
                NOT_EQUAL -> if (left != right) 1F else 0F
                // Both operands are numbers here, so the left one is returned as is, though the
                // right was still evaluated.
                NULL_COALESCING -> left
                else -> throw Error("Unreachable operator ${expression.operator}")
            }
        )
    }

    // Each expression in order; the block's value is the last one's, 0 when empty.
    override fun visitBlockExpression(expression: BlockExpression): MolangValue =
        expression.expressions.fold(MolangNumber(0F) as MolangValue) { _, it -> it.accept(this) }

    override fun visitUnaryExpression(expression: UnaryExpression): MolangValue {
        val operand = expression.value.accept(this) as MolangNumber
        return when (expression.operator) {
            MINUS -> MolangNumber(-operand.value)
            // 0 maps to 1, and any other number, such as 2 or -0.5, maps to 0.
            NOT -> MolangNumber(if (operand.value == 0F) 1F else 0F)
            else -> throw Error("Unreachable operator ${expression.operator}")
        }
    }

    override fun visitGroupExpression(expression: GroupExpression): MolangValue {
        return expression.expression.accept(this)
    }

    override fun visitLiteralExpression(expression: LiteralExpression): MolangValue {
        val token = expression.value
        return when (token.type) {
            // Text such as '3.' parses to 3.0; string values keep the quotes the lexer put around
            // them.
            NUMBER -> MolangNumber(token.value.toFloat())
            STRING -> MolangString(token.value)
            else -> throw Error("Unreachable operator ${token.type}")
        }
    }

    override fun visitTernaryOperationExpression(expression: TernaryOperationExpression): MolangValue {
        val condition = (expression.value.accept(this) as MolangNumber).value
        // Only the chosen branch is evaluated.
        return (if (condition != 0F) expression.left else expression.right).accept(this)
    }

    // The body runs count times; break leaves the loop, continue goes on with the next round.
    override fun visitLoopExpression(expression: LoopExpression): MolangValue {
        // toInt truncates toward zero, so a count of 2.9 runs the body twice, while 0, negative
        // counts and NaN run it zero times.
        repeat((expression.count.accept(this) as MolangNumber).value.toInt()) {
            try {
                expression.body.accept(this)
            } catch (jump: Jump) {
                // break ends the whole loop, and return is rethrown past the loop to eval.
                if (jump.type == BREAK) return MolangNumber(0F)
                if (jump.type != CONTINUE) throw jump
            }
        }
        // A loop's value is always 0, whether it runs to the end or breaks.
        return MolangNumber(0F)
    }

    override fun visitReturnExpression(expression: ReturnExpression): MolangValue =
        throw Jump(RETURN, expression.value.accept(this))

    override fun visitBreakStatement(expression: BreakStatement): MolangValue = throw Jump(BREAK)

    override fun visitContinueStatement(expression: ContinueStatement): MolangValue = throw Jump(CONTINUE)
}
