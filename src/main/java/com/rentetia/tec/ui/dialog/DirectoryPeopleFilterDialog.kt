/*
 * Declares a MaterialAlertDialogBuilder subclass, built from a Context, that adds no behavior of
 * its own.
 */
package com.rentetia.tec.ui.dialog

import android.content.Context

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DirectoryPeopleFilterDialog(context: Context)
    : MaterialAlertDialogBuilder(context)
