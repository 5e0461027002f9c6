/*
 * Shows one of five static onboarding pages, picked by a step number that newInstance writes into
 * the fragment arguments. It has no listener and no click handling.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.rentetia.tec.R

class OnboardingStepFragment : Fragment() {

    // Kept in the arguments, which a fragment the system rebuilds gets back.
    private var step: Int
        get() = arguments?.getInt("step") ?: 0
        set(value) { arguments = Bundle().apply { putInt("step", value) } }


    companion object {
        fun newInstance(step: Int): Fragment {
            val fragment = OnboardingStepFragment()
            fragment.step = step
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Steps 1 to 5 map to their own layouts. Any other step, such as the 0 read when arguments
        // are missing, returns null, so the fragment shows no view.
        return when (step) {
            1 -> inflater.inflate(R.layout.onboarding_step_1, container, false)
            2 -> inflater.inflate(R.layout.onboarding_step_2, container, false)
            3 -> inflater.inflate(R.layout.onboarding_step_3, container, false)
            4 -> inflater.inflate(R.layout.onboarding_step_4, container, false)
            5 -> inflater.inflate(R.layout.onboarding_step_5, container, false)
            else -> null
        }
    }
}
