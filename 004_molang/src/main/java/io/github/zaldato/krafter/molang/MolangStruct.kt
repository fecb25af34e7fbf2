/*
 * Holds named MolangValue entries in a hash map visible within this module.
 */
package io.github.zaldato.krafter.molang

class MolangStruct {
    internal val variables = HashMap<String, MolangValue>()


}
