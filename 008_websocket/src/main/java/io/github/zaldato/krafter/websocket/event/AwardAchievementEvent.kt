/*
 * Declares an event type with no properties or body, so its instances carry no data.
 */
package io.github.zaldato.krafter.websocket.event

class AwardAchievementEvent
