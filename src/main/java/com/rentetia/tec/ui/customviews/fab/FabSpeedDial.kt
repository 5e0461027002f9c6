/*
 * Builds the whole view tree in code. A vertical layout stacks a hidden column of rows above the
 * main button, both aligned to the end. Assigning menu rebuilds the rows and miniFabs together.
 * openMenu fades and slides the column in while turning the main button; closeMenu hides the
 * column at once and turns the button back. Taps on a row go through onItemClick, which closes the
 * menu before it notifies listeners.
 */
package com.rentetia.tec.ui.customviews.fab

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.rentetia.tec.R

/**
 * A speed dial: the main floating action button, above which a column of mini buttons, each with
 * its title beside it, opens and closes. The mini buttons come from the FabSpeedDialMenu set in
 * menu. The owner decides what a tap on mainFab does (usually openMenu or closeMenu); a tap on a
 * mini button or its title closes the menu and reports the item id to every listener added with
 * addOnMenuItemClickListener.
 */
class FabSpeedDial : LinearLayout {

    /**
     * Every constructor runs initView, so menuContainer and mainFab exist before menu can be
     * assigned. buildMenuItems needs both.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Being a fun interface, it can be passed as a lambda from Kotlin. fabView is the mini button
     * of the tapped row, and itemId is that MenuItem's id.
     */
    fun interface OnMenuItemClickListener {
        fun onMenuItemClick(fabSpeedDial: FabSpeedDial, fabView: FloatingActionButton, itemId: Int)
    }

    /**
     * Created in initView and exposed so the owner can attach the tap that opens or closes the
     * menu. The private setter keeps it from being replaced.
     */
    lateinit var mainFab: FloatingActionButton
        private set

    /**
     * Holds one horizontal row per menu item. It stays GONE until openMenu.
     */
    private lateinit var menuContainer: LinearLayout
    /**
     * Rebuilt together with the rows, so index i is always the button of menu item i.
     */
    private val miniFabs = ArrayList<FloatingActionButton>()
    /**
     * Duplicates are kept, so a listener added twice is called twice per tap.
     */
    private val menuItemClickListeners = ArrayList<OnMenuItemClickListener>()

    /**
     * Becomes true at the start of openMenu rather than when its animation ends. It becomes false
     * at the start of closeMenu.
     */
    var isOpeningMenu = false
        private set

    /**
     * Setting a menu replaces the mini buttons with one per item of the new menu.
     */
    var menu: FabSpeedDialMenu? = null
        set(value) {
            // The field is stored first because buildMenuItems reads menu rather than a parameter.
            field = value
            buildMenuItems()
        }

    private fun initView() {
        orientation = VERTICAL
        // END|BOTTOM keeps the children in the bottom-end corner when this view is larger than
        // they are.
        gravity = Gravity.END or Gravity.BOTTOM

        menuContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.END
            // While GONE, the column takes no space and the main button sits alone.
            visibility = View.GONE
        }
        // Added before mainFab, so in the vertical layout the column sits above the main button.
        addView(menuContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
        })

        mainFab = FloatingActionButton(context).apply {
            setImageResource(R.drawable.speed_dial_add)
            backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.main_blue))
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        }
        addView(mainFab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
        })
    }

    fun addOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        menuItemClickListeners.add(listener)
    }

    /**
     * The mini button of the item at index i of menu.
     */
    fun getMiniFab(i: Int): FloatingActionButton {
        // Throws IndexOutOfBoundsException for an index beyond the current menu, and for any index
        // before a menu has been set.
        return miniFabs[i]
    }

    fun openMenu() {
        isOpeningMenu = true
        menuContainer.visibility = View.VISIBLE
        // The starting values are reset on every open, so the column always fades in from
        // transparent and rises 16dp into place, even if an earlier animation was cut short.
        menuContainer.alpha = 0f
        menuContainer.translationY = dpToPx(16f)
        menuContainer.animate().alpha(1f).translationY(0f).setDuration(ANIMATION_DURATION).start()
        // Animates to an absolute 45 degrees, so opening twice does not turn the button further.
        // closeMenu brings it back to 0.
        mainFab.animate().rotation(45f).setDuration(ANIMATION_DURATION).start()
    }

    fun closeMenu() {
        isOpeningMenu = false
        // Cancelling stops a running fade-in. Closing has no exit animation; only the main button
        // turns back.
        menuContainer.animate().cancel()
        menuContainer.visibility = View.GONE
        mainFab.animate().rotation(0f).setDuration(ANIMATION_DURATION).start()
    }

    private fun buildMenuItems() {
        // Old rows and buttons are dropped before the null check, so assigning null leaves an
        // empty column and an empty miniFabs.
        menuContainer.removeAllViews()
        miniFabs.clear()
        val currentMenu = menu ?: return

        // Rows are added top to bottom in getItem order.
        for (i in 0 until currentMenu.size()) {
            val item = currentMenu.getItem(i)
            val miniFab = createMiniFab(item)
            val label = createLabel(item)

            val row = LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL or Gravity.END
            }
            row.addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                // The label comes before the button in each row, so with END gravity the text sits
                // on the button's start side.
                marginEnd = dpToPx(8f).toInt()
            })
            // A mini button is 40dp wide and the main one 56dp, so 8dp on each side centres it
            // over the main button.
            val sideMargin = dpToPx(8f).toInt()
            row.addView(miniFab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(sideMargin, sideMargin, sideMargin, sideMargin)
            })

            // The button and its label share one handler. Each captures its own item from this
            // iteration.
            miniFab.setOnClickListener { onItemClick(miniFab, item) }
            label.setOnClickListener { onItemClick(miniFab, item) }

            menuContainer.addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END
            })
            miniFabs.add(miniFab)
        }
    }

    private fun createMiniFab(item: MenuItem): FloatingActionButton {
        return FloatingActionButton(context).apply {
            size = FloatingActionButton.SIZE_MINI
            // generateViewId gives each mini button an id that cannot clash with ids generated
            // from XML resources.
            id = View.generateViewId()
            setImageDrawable(item.icon)
            contentDescription = item.title
            backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.main_blue))
            // Applied only when the item defines a tint mode; otherwise the button keeps its
            // default.
            item.iconTintMode?.let { imageTintMode = it }
        }
    }

    private fun createLabel(item: MenuItem): TextView {
        val horizontalPadding = dpToPx(8f).toInt()
        val verticalPadding = dpToPx(4f).toInt()
        return TextView(context).apply {
            text = item.title
            setTextColor(ContextCompat.getColor(context, R.color.black))
            // The value is in sp, so it scales with the user's font size setting.
            textSize = 14f
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = dpToPx(4f)
            }
            // The elevation, drawn with the rounded white background as its outline, lifts the
            // label above the content behind it.
            elevation = dpToPx(2f)
        }
    }

    private fun onItemClick(miniFab: FloatingActionButton, item: MenuItem) {
        // Closing before notifying means a listener sees isOpeningMenu as false and may reopen the
        // menu.
        closeMenu()
        // Iterating over a copy lets a listener add listeners during its callback without a
        // ConcurrentModificationException.
        for (listener in ArrayList(menuItemClickListeners)) {
            listener.onMenuItemClick(this, miniFab, item.itemId)
        }
    }

    private fun dpToPx(dp: Float): Float {
        // Converts using the current display density. For example, at density 2.0, 16dp becomes
        // 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    companion object {
        /**
         * Milliseconds, shared by the column's fade-in and both rotations of the main button.
         */
        private const val ANIMATION_DURATION = 200L
    }
}
