/*
 * Shows one of three QR-code onboarding pages, chosen by a step number kept in the fragment
 * arguments, and reports a tap on the page's okay button as a dismiss. The dismiss goes to the
 * listener passed to newInstance, or else to the host activity if it implements the listener
 * interface.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rentetia.tec.R
import com.rentetia.tec.ui.customviews.AvenirMediumTextView
import com.rentetia.tec.ui.customviews.CustomButton

class OnboardingQrCodeStepFragment : Fragment() {

    // Kept in the arguments, which a fragment the system rebuilds gets back.
    private var step: Int
        get() = arguments?.getInt("step") ?: 0
        set(value) { arguments = Bundle().apply { putInt("step", value) } }
    private var mListener : OnboardingQrCodeStepFragmentListener? = null


    companion object {
        fun newInstance(step: Int): Fragment {
            val fragment = OnboardingQrCodeStepFragment()
            fragment.step = step
            return fragment
        }

        fun newInstance(step: Int, listener: OnboardingQrCodeStepFragmentListener): Fragment {
            val fragment = OnboardingQrCodeStepFragment()
            fragment.step = step
            fragment.mListener = listener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Steps 1 to 3 each pick their own layout. Any other value, including the 0 read when no
        // arguments are set, yields no view, so onViewCreated is never reached.
        return when (step) {
            1 -> inflater.inflate(R.layout.onboarding_qr_step_1, container, false)
            2 -> inflater.inflate(R.layout.onboarding_qr_step_2, container, false)
            3 -> inflater.inflate(R.layout.onboarding_qr_step_3, container, false)
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every step layout must hold qr_code_help_title, since this lookup is used without a null
        // check. Only the okay button is treated as optional.
        requireView().findViewById<AvenirMediumTextView>(R.id.qr_code_help_title).minLines = 3
        val buttonQrCodeOkay: CustomButton? = requireView().findViewById(R.id.button_qr_code_okay)
        // A fragment the system rebuilt has no listener set, and reports to its activity.
        buttonQrCodeOkay?.setSafeOnClickListener {

            (mListener ?: activity as? OnboardingQrCodeStepFragmentListener)?.onDismiss()
        }
    }

    interface OnboardingQrCodeStepFragmentListener {
        fun onDismiss()
    }
}
