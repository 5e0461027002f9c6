/*
 * Carries a tab index as a mutable Int property and has no other behavior.
 */
package com.rentetia.tec.event

class BookingTabSelectEvent(var tabIndex: Int)
