/*
 * Holds one price paired with its description text, both mutable.
 */
package com.rentetia.tec.model

data class ResourcePricingStep(var price: Double, var description: String)
