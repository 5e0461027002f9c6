/*
 * Carries a single mutable isUpdated flag and has no other behavior.
 */
package com.rentetia.tec.event

class RefreshReservationEvent(var isUpdated: Boolean)
