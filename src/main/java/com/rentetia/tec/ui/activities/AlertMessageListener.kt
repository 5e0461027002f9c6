/*
 * Dialog listener whose ok and cancel callbacks both do nothing.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.interfaces.GenericDialogListener

class AlertMessageListener : GenericDialogListener {

    override fun ok() {

    }

    override fun cancel() {

    }

}
