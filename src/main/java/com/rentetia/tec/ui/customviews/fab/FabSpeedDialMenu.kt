package com.rentetia.tec.ui.customviews.fab

import android.content.Context

import androidx.appcompat.view.menu.MenuBuilder

/**
 * The actions of a FabSpeedDial, built like an options menu: add(groupId, itemId, order, title)
 * with an icon. Items are kept sorted by their order; FabSpeedDial shows one mini button per item
 * in that order, so getItem(i) and FabSpeedDial.getMiniFab(i) belong together.
 */
class FabSpeedDialMenu(context: Context) : MenuBuilder(context)
