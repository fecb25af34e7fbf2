/*
 * Declares a class with no fields, constructor arguments or methods.
 */
package io.github.zaldato.krafter.molang

class MolangOptimizer {


}
