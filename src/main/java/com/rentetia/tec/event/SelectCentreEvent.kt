/*
 * Carries a centre id as a mutable Int property and has no other behavior.
 */
package com.rentetia.tec.event

class SelectCentreEvent(var centreId: Int)
