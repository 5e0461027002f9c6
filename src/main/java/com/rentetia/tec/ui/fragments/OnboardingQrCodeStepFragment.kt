/*
 * Shows one of three QR-code onboarding pages, picked by the step number that newInstance stores
 * before the fragment is attached, and passes a tap on its okay button to an optional listener.
 * onCreateView inflates the layout for the step, then onViewCreated sets the help title to at
 * least three lines and wires the button.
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

    /**
     * Only 1 to 3 produce a view; the default 0 or any other value makes onCreateView return null.
     */
    private var step = 0
    private var mListener : OnboardingQrCodeStepFragmentListener? = null


    companion object {
        fun newInstance(step: Int): Fragment {
            val fragment = OnboardingQrCodeStepFragment()
            fragment.step = step
            return fragment
        }

        /**
         * Only this overload sets a listener; with the other one mListener stays null and button
         * taps do nothing.
         */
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
        // A null return means no view exists, so onViewCreated is not called for an unknown step.
        return when (step) {
            1 -> inflater.inflate(R.layout.onboarding_qr_step_1, container, false)
            2 -> inflater.inflate(R.layout.onboarding_qr_step_2, container, false)
            3 -> inflater.inflate(R.layout.onboarding_qr_step_3, container, false)
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every step layout must contain qr_code_help_title, because minLines is set on the lookup
        // result without a null check and a missing view throws.
        requireView().findViewById<AvenirMediumTextView>(R.id.qr_code_help_title).minLines = 3
        // Declared nullable, so a step layout without this button just gets no click handling.
        val buttonQrCodeOkay: CustomButton? = requireView().findViewById(R.id.button_qr_code_okay)
        buttonQrCodeOkay?.setSafeOnClickListener {

            mListener?.onDismiss()
        }
    }

    interface OnboardingQrCodeStepFragmentListener {
        fun onDismiss()
    }
}
