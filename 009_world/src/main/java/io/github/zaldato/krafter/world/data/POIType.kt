/*
 * Closed set of three constants, unlike neighbouring classes not marked Serializable.
 */
package io.github.zaldato.krafter.world.data

enum class POIType {
    BED,
    MEETING_AREA,
    JOB_SITE
}
