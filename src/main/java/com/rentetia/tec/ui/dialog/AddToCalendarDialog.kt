/*
 * Shows a confirmation dialog that offers to add a booking to the device calendar. setArguments
 * unpacks the booking details into fields, and onAttach stores the context that onCreateDialog
 * uses to build a titleless white window. onCreateView inflates the layout and wires up two
 * buttons. Confirming dismisses the dialog and opens the calendar's event editor, prefilled with
 * the times and getEventTitle; declining only dismisses.
 */
package com.rentetia.tec.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.rentetia.tec.R
import com.rentetia.tec.model.db.Resource
import com.rentetia.tec.utils.AssetUtils

class AddToCalendarDialog: DialogFragment(){

    /**
     * Assigned in onAttach and read in onCreateDialog, so the fragment must be attached first or
     * the lateinit access throws.
     */
    private lateinit var activity: Context
    private lateinit var yesButton: Button
    private lateinit var noButton: Button
    private var isEditBooking:Boolean =  false
    /**
     * Passed unchanged as the event begin and end extras, which CalendarContract reads as epoch
     * milliseconds.
     */
    private var start_date: Long = 0
    private var end_date: Long = 0
    private var resource: Resource? = null
    private var resourceTypeId:Int =  1
    private var centreName:String = ""
    private var location_name:String = ""
    private var display_name:String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val mainLayout = RelativeLayout(activity)
        mainLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(mainLayout)
        // Back presses and outside taps cannot close the dialog, so only the two buttons end it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window!!.setBackgroundDrawable(
                ColorDrawable(Color.WHITE))
        // Set after setContentView so the window spans the screen width and fits its content
        // height.
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_add_to_calendar, container, false)

        yesButton = view.findViewById(R.id.dialog_add_to_calendar_add)
        noButton= view.findViewById(R.id.dialog_add_to_calendar_cancel)

        if (resource != null){
            AssetUtils.getResourcesTypeBaseName(context!!, resource!!)
            AssetUtils.getResourcesBaseName(context!!, resource!!)
        }

        yesButton.setOnClickListener {
            dismiss()
            // ACTION_EDIT with the event item MIME type opens the calendar app's editor, so the
            // user still saves the event there.
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event";
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start_date);
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end_date);
            intent.putExtra(CalendarContract.Events.TITLE, getEventTitle());
            startActivity(intent)

        }

        noButton.setOnClickListener {
            dismiss()
        }

        return view
    }

    /**
     * With resource type 4, location "Floor 2" and display "Desk 7", this returns the hot desk
     * string followed by ": Floor 2 Desk 7". A null resource or any other type gives ": Floor 2
     * Desk 7".
     */
    fun getEventTitle():String{
        // Resource type ids 4 and 1 both get the hot desk label; other types get an empty label
        val typeName = when (resource?.resourceTypeId){
            4-> {
                resources.getString(R.string.booking_hot_desk)
            }
            1-> {
                resources.getString(R.string.booking_hot_desk)
            }
            else -> {
                ""
            }
        }
        return typeName + ": " +  location_name+ " " + display_name
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.activity = activity
    }
    /**
     * Fields are filled here, when the caller sets the arguments. Every key must be present with
     * the type it is cast to, because each cast is to a non-null type.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        resource = args?.getParcelable<Resource>("resource") as Resource
        resourceTypeId = args?.getSerializable("resource_type") as Int
        isEditBooking =  args?.getSerializable("is_edit_booking") as Boolean
        centreName = args?.getSerializable("centre_name") as String
        location_name = args?.getSerializable("location_name") as String
        display_name = args?.getSerializable("display_name") as String
        start_date = args?.getSerializable("start_date") as Long
        end_date = args?.getSerializable("end_date") as Long
    }

}
