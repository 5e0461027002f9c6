package com.rentetia.tec.ui.fragments.onBoarding

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rentetia.tec.R
import com.rentetia.tec.ui.customviews.AvenirMediumTextView
import com.rentetia.tec.ui.customviews.CustomButton

class OnBoardingOrderingStepFragment : Fragment() {

    // Kept in the arguments, which a fragment the system rebuilds gets back.
    private var step: Int
        get() = arguments?.getInt("step") ?: 0
        set(value) { arguments = Bundle().apply { putInt("step", value) } }
    private var mListener: OnBoardingOrderingStepFragmentListener? = null

    /**
     * Listener when the user dismiss the Helper popup
     */
    interface OnBoardingOrderingStepFragmentListener {
        fun onDismiss()
    }

    companion object {
        /**
         * Create the Fragment
         */
        fun newInstance(step: Int): Fragment {
            val support = OnBoardingOrderingStepFragment()
            support.step = step
            return support
        }

        /**
         * Create the Fragment with a Listener
         */
        fun newInstance(step: Int, listener: OnBoardingOrderingStepFragmentListener): Fragment {
            val support = OnBoardingOrderingStepFragment()
            support.step = step
            support.mListener = listener
            return support
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only steps 1 to 4 have layouts. Any other value gives no view, and onViewCreated is then
        // not called.
        return when (step) {
            1 -> inflater.inflate(R.layout.onboarding_ordering_step_1, container, false)
            2 -> inflater.inflate(R.layout.onboarding_ordering_step_2, container, false)
            3 -> inflater.inflate(R.layout.onboarding_ordering_step_3, container, false)
            4 -> inflater.inflate(R.layout.onboarding_ordering_step_4, container, false)
            else -> null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var tv = requireView().findViewById<AvenirMediumTextView>(R.id.ordering_onboarding_title)
        // The float overload sets the size in sp.
        tv.setTextSize(18f)
        // Keeps the title at least five lines tall even for short text.
        requireView().findViewById<AvenirMediumTextView>(R.id.ordering_onboarding_title).minLines = 5
        // Adds 2dp of extra spacing, converted to pixels (6px at density 3), with the multiplier
        // left at 1.0.
        requireView().findViewById<AvenirMediumTextView>(R.id.ordering_onboarding_title).setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics), 1.0f)
        // If the layout has no such button, no click handler is set. A fragment the system rebuilt
        // has no listener set, and reports to its activity.
        requireView().findViewById<CustomButton>(R.id.ordering_onboarding_okay_button)?.setSafeOnClickListener {
            (mListener ?: activity as? OnBoardingOrderingStepFragmentListener)?.onDismiss()
        }
    }
}
