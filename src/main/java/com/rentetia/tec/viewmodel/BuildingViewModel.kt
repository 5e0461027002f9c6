/*
 * Holds a resource repository in a private field and declares no members.
 */
package com.rentetia.tec.viewmodel

import com.rentetia.tec.repository.ResourceRepository

class BuildingViewModel(private val assetRepository: ResourceRepository) {
}
