/*
 * When a QR scan dialog is confirmed, a code containing "/coworking/signout" shows the book-again
 * message; cancel does nothing.
 */
package com.rentetia.tec.ui.activities

import com.rentetia.tec.interfaces.GenericDialogListener

class ScanSucceedDialogListener(
    private val qrCodeContent: String,
    private val activity: MainActivity
) : GenericDialogListener {

    override fun ok() {
       if (qrCodeContent.contains("/coworking/signout")) {
            activity.showBookAgainMessage()
        }
    }

    override fun cancel() {
    }

}
