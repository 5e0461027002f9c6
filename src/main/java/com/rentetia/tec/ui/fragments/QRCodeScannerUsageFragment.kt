package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import com.tec.tec.R

class QRCodeScannerUsageFragment : BaseFragment() {

    private val MY_QR_CODE_FRAGMENT = "QR_CODE_SCANNER_USAGE_FRAGMENT"

    private lateinit var closeButton: ImageButton
    private lateinit var qRCodeScannerUsageFragmentListener: QRCodeScannerUsageFragmentListener

    /**
     * Builds a new fragment, not this one. msg goes into the arguments bundle, but the listener is
     * set only on the returned instance, so a copy rebuilt from the bundle alone has no listener.
     */
    fun newInstance(msg: String, qRCodeScannerUsageFragmentListener: QRCodeScannerUsageFragmentListener): QRCodeScannerUsageFragment {
        val fragment = QRCodeScannerUsageFragment()
        val args = Bundle()

        args.putSerializable(MY_QR_CODE_FRAGMENT, msg)

        fragment.arguments = args

        fragment.qRCodeScannerUsageFragmentListener = qRCodeScannerUsageFragmentListener
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.getSerializable(MY_QR_CODE_FRAGMENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeButton = view.findViewById(R.id.closeButton)
        closeButton.setOnClickListener {
            // The listener is lateinit and set through newInstance. A copy rebuilt from its
            // arguments asks its host for it, and the tap is ignored when there is none.
            if (!::qRCodeScannerUsageFragmentListener.isInitialized) {
                (parentFragment as? QRCodeScannerUsageFragmentListener
                    ?: activity as? QRCodeScannerUsageFragmentListener)
                    ?.let { qRCodeScannerUsageFragmentListener = it }
            }
            if (::qRCodeScannerUsageFragmentListener.isInitialized) {
                qRCodeScannerUsageFragmentListener.onDialogDismissed()
            }
        }
    }

    override fun getLayoutId(): Int {
        // The layout id comes from com.rentetia.tec.R, while closeButton is looked up
        // through the imported com.tec.tec.R.
        return com.rentetia.tec.R.layout.fragment_qr_code_usage
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    interface QRCodeScannerUsageFragmentListener {
        fun onDialogDismissed()
    }

}
