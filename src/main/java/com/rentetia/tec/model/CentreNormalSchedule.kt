/*
 * The ordinary CentreSchedule variant, carrying only the three shared fields.
 */
package com.rentetia.tec.model

data class CentreNormalSchedule(
    override val startTime: String,
    override val endTime: String,
    override val isClosed: Boolean
) : CentreSchedule
