/*
 * Lists event attendees in a RecyclerView, one row each, with the first name and job title as text
 * and a circle showing initials. Both the constructor and setItems pass their lists through
 * processAttendees, which keeps a single attendee for each user id, where the id is cut at its
 * first hyphen. setItems appends to the rows already held, so a batch is de-duplicated only within
 * itself and not against earlier rows.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvara.circleinitialsview.CircleInitialsView
import com.rentetia.tec.R
import com.rentetia.tec.model.Attendee

class EventAttendeeAdapter(
    items: ArrayList<Attendee>
) : RecyclerView.Adapter<EventAttendeeAdapter.AttendingItemViewHolder>() {

    /**
     * Holds a new list built by processAttendees, not the caller's list.
     */
    private val items: ArrayList<Attendee> = processAttendees(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendingItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_event_attendee, parent, false)
        return AttendingItemViewHolder(view)
    }

    class AttendingItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: CircleInitialsView = view.findViewById(R.id.attending_image)
        var title: TextView = view.findViewById(R.id.attending_title)
        var count: CircleInitialsView = view.findViewById(R.id.attending_count)
    }

    override fun onBindViewHolder(holder: AttendingItemViewHolder, position: Int) {
        val attendee = items[position]
        var name = attendee.firstName
        // Without a job title the row shows the first name alone. With one, it shows the first
        // name, a comma and the job title.
        if (attendee.jobTitle != null) {
            name += ", ${attendee.jobTitle}"
        }
        holder.title.text = name
        // The initials circle gets the first and last names joined by a space.
        holder.image.setText("${attendee.firstName} ${attendee.lastName}")
        // The count circle is hidden on every row.
        holder.count.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: List<Attendee>) {
        // Adds to the current rows instead of replacing them, then redraws the whole list.
        this.items.addAll(processAttendees(items))
        notifyDataSetChanged()
    }

    private fun processAttendees(mlist: List<Attendee>): ArrayList<Attendee> {
        // The result follows HashMap iteration order, so attendees do not keep their input order.
        val attendeesMap = HashMap<String, Attendee>()
        for (i in mlist.indices) {
            var uid = mlist[i].userId
            // Only a hyphen after the first character cuts the id: "abc-2" becomes "abc", while
            // "-abc" and "abc" stay whole.
            if (uid.indexOf("-") > 0) {
                uid = uid.substring(0, uid.indexOf("-"))
            }
            // When two attendees share an id, the first one in the list is kept and later ones are
            // dropped.
            if (!attendeesMap.containsKey(uid)) {
                attendeesMap[uid] = mlist[i]
            }
        }
        val attendeeList: ArrayList<Attendee> = ArrayList()
        attendeeList.addAll(attendeesMap.values)
        return attendeeList
    }
}
