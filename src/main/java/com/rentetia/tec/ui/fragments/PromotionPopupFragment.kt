/*
 * Shows a promotion image loaded from the app assets and passes the promotion item to a listener
 * when the image is tapped. The item is stored as a Parcelable in the arguments, and both the
 * image file name and the click callback read it from there. The callback goes to the listener
 * given to newInstance, or else to the host activity if it implements the listener interface.
 */
package com.rentetia.tec.ui.fragments

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.rentetia.tec.R
import com.rentetia.tec.model.PromotionItem
import com.rentetia.tec.utils.AppUtils

class PromotionPopupFragment : Fragment() {

    // Kept in the arguments, which a fragment the system rebuilds gets back.
    private var promotionItem: PromotionItem
        get() = requireArguments().getParcelable("promotionItem")!!
        set(value) { arguments = Bundle().apply { putParcelable("promotionItem", value) } }
    /**
     * An item without a file name gives an empty name here rather than null.
     */
    private val imageFileName: String get() = promotionItem.fileName ?: ""
    private var mListener: PromotionPopupFragmentListener? = null
    /**
     * Assigned in onViewCreated, and reading it before then throws.
     */
    private lateinit var promotionImageView : ImageView

    companion object {
        fun newInstance(promotionItem: PromotionItem, listener: PromotionPopupFragmentListener) : Fragment {
            val fragment = PromotionPopupFragment()

            fragment.promotionItem = promotionItem
            fragment.mListener = listener
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_promotion_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        promotionImageView = view.findViewById(R.id.promotion_popup_img)

        // Loading is skipped when the fragment has no activity. A null bitmap leaves the image
        // view as the layout set it and only logs an error.
        activity?.let {
            val  bitmap = AppUtils.getBitmapFromAssets(it, imageFileName)
            if(bitmap != null) promotionImageView.setImageBitmap(bitmap) else Log.e(javaClass.name, "Fail to load the img")
        }
        promotionImageView.setOnClickListener {
            // A fragment the system rebuilt has no listener set, and reports to its activity.
            (mListener ?: activity as? PromotionPopupFragmentListener)?.onPromotionImageClicked(promotionItem)
        }
    }

    interface PromotionPopupFragmentListener {
        fun onPromotionImageClicked(promotionItem: PromotionItem)
    }
}
