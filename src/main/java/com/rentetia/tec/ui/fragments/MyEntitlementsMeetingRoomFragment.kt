/*
 * Meeting-room variant of the entitlements list, which hides the new-booking button and lists the
 * user's meeting-room packages as of the current date and time. fetchEntitlementData requests the
 * packages for the current profile id. The response carries three lists, hourly, monetary and
 * discount, and each entry is wrapped in an EntitlementItem through the named parameter for its
 * kind. The combined list goes to updateResults. A failure shows a GenericDialog with a title and
 * message.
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
import com.rentetia.tec.model.EntitlementItem
import com.rentetia.tec.retrofit.response.MeetingRoomPackageResponse
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.DateUtils

class MyEntitlementsMeetingRoomFragment : MyEntitlementsBaseFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //hide booking button
        requireView().findViewById<Button>(R.id.upcoming_start_new_booking).visibility = View.GONE
    }

    override fun fetchEntitlementData() {
        // get profile id
        val profileId = UserController.getInstance().profileId
        val currentDateTime = DateUtils.getCurrentDateTime(requireActivity())

        // When the profile id is null, no request is sent and the list stays as it was.
        if (profileId != null) {
            ApiController.getInstance().getMyMeetingRoomPackages(profileId, currentDateTime, object : ApiCallback<MeetingRoomPackageResponse?> {
                // A null response, or null lists inside it, contribute nothing, so a response with
                // no packages shows the empty panel.
                override fun success(packageResponse: MeetingRoomPackageResponse?) {

                    // store the data
                    val entitlementItemList = ArrayList<EntitlementItem>()

                    // Items are appended in the order hourly, monetary, discount, and
                    // updateResults then sorts them by sequence. For example, an hourly and a
                    // discount package that both have sequence 2 still display with the hourly one
                    // first.
                    packageResponse?.hourlyPackages?.forEach { entitlementItemList.add(EntitlementItem(meetingRoomHourlyPackage = it)) }
                    packageResponse?.monetaryPackages?.forEach { entitlementItemList.add(EntitlementItem(meetingRoomMonetaryPackage = it)) }
                    packageResponse?.discountPackages?.forEach { entitlementItemList.add(EntitlementItem(meetingRoomDiscountPackage = it)) }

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
                    dialog.show(requireActivity().supportFragmentManager,
                            javaClass.name)
                }
            })
        }
    }
}
