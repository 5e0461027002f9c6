package com.rentetia.tec.model

/**
 * Represents availability levels for Coworking centres
 */
enum class CoworkingAvailability {
        /**
         * Constants are declared from LOW to HIGH, so ordinal order follows the level.
         */
        LOW,

        MEDIUM,

        HIGH,

        UNAVAILABLE,

        UNKNOWN

}
