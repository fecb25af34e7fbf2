/*
 * Lists every token kind. Operators and keywords carry their fixed source text in value, while
 * IDENTIFIER, NUMBER and STRING have none, since their text varies.
 */
package io.github.zaldato.krafter.molang

enum class TokenType(val value: String? = null) {
    ASSIGN("="),
    ADD("+"),
    MINUS("-"),
    MULTIPLY("*"),
    DIVIDE("/"),
    NOT("!"),
    AND("&&"),
    OR("||"),
    LESS("<"),
    LESS_EQUAL("<="),
    GREATER(">"),
    GREATER_EQUAL(">="),
    EQUAL("=="),
    NOT_EQUAL("!="),
    QUESTION("?"),
    NULL_COALESCING("??"),
    COLON(":"),
    LEFT_BRACKET("["),
    RIGHT_BRACKET("]"),
    DOT("."),
    ARROW("->"),
    COMMA(","),
    LEFT_PARENTHESIS("("),
    RIGHT_PARENTHESIS(")"),
    SEMICOLON(";"),
    LEFT_BRACE("{"),
    RIGHT_BRACE("}"),
    THIS("this"),
    RETURN("return"),
    FOR_EACH("for_each"),
    LOOP("loop"),
    BREAK("break"),
    CONTINUE("continue"),

    IDENTIFIER,
    NUMBER,
    STRING;

    companion object {
        /**
         * Maps each keyword's text to its type, so "loop" gives LOOP; the !! holds because every
         * listed entry has a value.
         */
        val KEYWORDS = listOf(THIS, RETURN, FOR_EACH, LOOP, BREAK, CONTINUE).associateBy { it.value!! }
    }
}
