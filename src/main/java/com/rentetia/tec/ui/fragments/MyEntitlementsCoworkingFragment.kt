/*
 * Coworking variant of the entitlements list, which hides the new-booking button and fills the
 * list with the user's entitlements as of the current date and time. fetchEntitlementData reads
 * the profile id and, when one is present, requests the entitlements from ApiController. On
 * success each Entitlement is wrapped in an EntitlementItem and the list goes to updateResults. On
 * failure a GenericDialog shows a title and an error message.
 */
package com.rentetia.tec.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.rentetia.tec.R
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Entitlement
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.ui.listener.ReservationItemListener
import com.rentetia.tec.utils.DateUtils

class MyEntitlementsCoworkingFragment : MyEntitlementsBaseFragment() {
    fun newInstance(eventItemListener: ReservationItemListener): MyEntitlementsBaseFragment = MyEntitlementsCoworkingFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //hide booking button
        requireView().findViewById<Button>(R.id.upcoming_start_new_booking)!!.visibility = View.GONE
    }

    override fun fetchEntitlementData() {
        // get profile id
        val profileId = UserController.getInstance().profileId
        // requireActivity throws when the fragment is not attached, so a fetch must start while
        // the fragment is attached to its activity.
        val currentDateTime = DateUtils.getCurrentDateTime(requireActivity())

        // When the profile id is null, no request is sent and the list stays as it was.
        if (profileId != null) {
            ApiController.getInstance().getMyEntitlements(profileId, currentDateTime, object : ApiCallback<List<Entitlement>?> {
                override fun success(entitlements: List<Entitlement>?) {

                    // store the data
                    val entitlementItemList = ArrayList<EntitlementItem>()

                    // A null response produces an empty list, which updateResults shows as the
                    // empty panel.
                    entitlements?.forEach { entitlementItemList.add(EntitlementItem(entitlement = it)) }

                    //handle ui updates
                    updateResults(entitlementItemList)
                }

                override fun failure(apiError: ApiError?) {
                    // The callback can arrive after the fragment is detached, and both getString
                    // and requireActivity need it added, so the callback returns early in that
                    // case.
                    if (!isAdded) return
                    val args = Bundle()
                    args.putString(
                            "title", getString(R.string.error))
                    // The generic error string is used when apiError is null or when
                    // getErrorMessage returns null.
                    args.putString("message",
                            apiError?.getErrorMessage(requireActivity()) ?: getString(R.string.api_generic_error))

                    val dialog = GenericDialog()
                    dialog.arguments = args
                    // The dialog is shown on the activity's fragment manager and tagged with this
                    // class's name.
                    dialog.show(requireActivity().supportFragmentManager,
                            javaClass.name)
                }
            })
        }
    }
}
