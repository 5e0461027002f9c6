/*
 * Renders a QR code for the logged-in user's profile into an ImageView. Once the view exists,
 * setUserInfo builds a profile address from the UserController profile id and logs it. It then
 * reads the display size and draws a square bitmap half the screen width across, with black
 * modules on a transparent background.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.rentetia.tec.R
import com.rentetia.tec.controllers.UserController
import net.glxn.qrgen.android.QRCode

/**
 * Fragment to show my qr code
 */
class MyQRCodeFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so setUserInfo can only run after that point.
     */
    private lateinit var qrCodeImageView: ImageView

    private val MY_QR_CODE_FRAGMENT = "MY_QR_CODE_FRAGMENT"


    /**
     * Stores msg in the arguments bundle under the class's key.
     */
    fun newInstance(msg: String): MyQRCodeFragment {
        val myFragment = MyQRCodeFragment()

        val args = Bundle()
        args.putSerializable(MY_QR_CODE_FRAGMENT, msg)
        myFragment.arguments = args

        return myFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.getSerializable(MY_QR_CODE_FRAGMENT)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_qr_code
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qrCodeImageView = view.findViewById(R.id.qrCodeImageView)

        // set logged in user info
        setUserInfo()
    }

    /**
     * Set user information into view
     */
    private fun setUserInfo() {
        // In Kotlin, joining a String with a null profile id inserts the text "null".
        val qrContent = "https://portal.example/Contacts/profile?profileId=" +
            UserController.getInstance().profileId

        Log.d(this.javaClass.name, "qrContent: " + qrContent)

        val displayMetrics = DisplayMetrics()
        // When the activity or its display is missing, displayMetrics keeps its default sizes of
        // zero.
        if (activity?.windowManager?.defaultDisplay != null) {
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        val height = displayMetrics.heightPixels

        val width = displayMetrics.widthPixels

        // The image is half the display width in both dimensions. For example, a display 1080
        // pixels wide gives a 540 by 540 bitmap.
        val smallerDimension: Int = width / 2

        val qrImage = QRCode.from(qrContent)
            .withSize(smallerDimension, smallerDimension)
            .withColor(
                resources.getColor(R.color.black),
                resources.getColor(R.color.transparent)
            )
            .bitmap()
        qrCodeImageView.setImageBitmap(qrImage)
    }

}
