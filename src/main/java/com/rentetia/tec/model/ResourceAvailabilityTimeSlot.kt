package com.rentetia.tec.model

/**
 * An entry of ResourceAvailability.nextAvailabilities. No field of it is read by the app.
 */
class ResourceAvailabilityTimeSlot
