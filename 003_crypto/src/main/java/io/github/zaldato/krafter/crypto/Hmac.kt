/*
 * Declares Hmac as a class with no constructor parameters and no members.
 */
package io.github.zaldato.krafter.crypto

class Hmac
