/*
 * Reports a tap on a resource's details to the implementer, passing the Resource.
 */
package com.rentetia.tec.ui.listener

import com.rentetia.tec.model.db.Resource

interface ResourceItemListener {
    fun onItemDetailsClick(resource: Resource)
}
