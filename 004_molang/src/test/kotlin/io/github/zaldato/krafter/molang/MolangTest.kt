/*
 * Tests the Molang lexer, parser and evaluator: source is turned into tokens, parsed into one
 * expression and evaluated in a fresh MolangEnvironment. The parser collects errors instead of
 * throwing them, so the tests read parser.errors after parse.
 */
package io.github.zaldato.krafter.molang

import kotlin.test.Test
import kotlin.test.assertEquals

class MolangTest {
    private fun parser(source: String) = MolangParser(Lexer(source).apply { process() }.tokens)

    private fun eval(source: String): MolangValue {
        val parser = parser(source)
        val expression = parser.parse()
        // Any parse error fails the evaluation case here, and the message names its source.
        assertEquals(emptyList(), parser.errors, source)
        return MolangEnvironment().eval(expression)
    }

    @Test
    fun evaluatesByPrecedenceConditionalsAndBlocks() {
        // Division and subtraction group to the left, so 8 / 2 / 2 is 2. Nested ternaries group to
        // the right. A binary "?" with a false test gives 0. A block gives its last statement's
        // value, or 0 when it is empty.
        mapOf(
            "1 + 2 * 3" to 7F, "(1 + 2) * 3" to 9F, "!0 && 2 > 1" to 1F, "-2 * 3" to -6F,
            "8 / 2 / 2" to 2F, "5 - 3 - 1" to 1F, "1 < 2 == 1" to 1F, "0 || 0 && 1" to 0F, "3 ?? 4" to 3F,
            "2 > 1 ? 5" to 5F, "1 > 2 ? 5" to 0F, "1 ? 2 + 3" to 5F,
            "1 ? 2 : 3" to 2F, "0 ? 2 : 1 + 3" to 4F, "0 ? 1 : 0 ? 2 : 3" to 3F,
            "{ 1; 2 + 2; }" to 4F, "1; 2; 3 * 3" to 9F, "{}" to 0F,
        ).forEach { (source, value) -> assertEquals(MolangNumber(value), eval(source), source) }
        // A string literal keeps its quotes in its value.
        assertEquals(MolangString("'a'"), eval("'a'"))
    }

    @Test
    fun loopsLeaveOnBreakAndContinueAndReturnEndsTheWholeExpression() {
        // break and continue skip the return. An inner break ends only the inner loop. return 5
        // inside the outer loop ends the whole expression.
        mapOf(
            "loop(2, { 1; })" to 0F, "loop(3, { break; return 1; }); 2" to 2F, "loop(3, { continue; return 1; }); 2" to 2F,
            "{ loop(3, { loop(1, { break; }); 1 ? return 5; }); 2 }" to 5F, "return 3; 9" to 3F,
        ).forEach { (source, value) -> assertEquals(MolangNumber(value), eval(source), source) }
    }

    @Test
    fun collectsParseErrorsWithTheirTokens() {
        for ((source, column) in mapOf("1 + 2)" to 5, "(1 + 2" to 5, "loop(2 {})" to 7, "1 +" to 2, "{ 1; 2" to 5)) {
            val parser = parser(source)
            parser.parse()
            // Columns count from 0. With the closing parenthesis missing in "(1 + 2", the error
            // sits on the last token, the "2" at column 5.
            assertEquals(listOf(column), parser.errors.map { it.token.column }, source)
        }
    }
}
