/*
 * Lists the participants of a booking in rows built in code, with no layout file.
 * onCreateViewHolder makes a horizontal row with a weighted name view and a delete button and
 * hands both to the holder. onBindViewHolder passes the participant at that position and the
 * listener to update. A tap on the row asks the listener for details, and a tap on the button asks
 * it to delete that participant.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.rentetia.tec.R
import com.rentetia.tec.model.BookingParticipant
import com.rentetia.tec.ui.customviews.CustomImageButton
import com.rentetia.tec.ui.customviews.RegularTextView

/**
 * Participants added to a booking, one row each: the full name and a delete button. The caller
 * keeps its own full list; addItem and removeItem change only this adapter's rows and leave
 * notifyDataSetChanged to the caller.
 */
class BookingParticipantListAdapter(private val bookingParticipantListAdapterListener: BookingParticipantListAdapterListener) :
    RecyclerView.Adapter<BookingParticipantListAdapter.ParticipantViewHolder>() {

    /**
     * setItems copies into this list, so the adapter never holds the caller's list itself.
     */
    private val participantList = ArrayList<BookingParticipant>()

    interface BookingParticipantListAdapterListener {
        fun onDelete(bookingParticipant: BookingParticipant)
        fun onDetailsClick(bookingParticipant: BookingParticipant)
    }

    fun setItems(items: List<BookingParticipant>) {
        participantList.clear()
        participantList.addAll(items)
        notifyDataSetChanged()
    }

    fun addItem(bookingParticipant: BookingParticipant) {
        participantList.add(bookingParticipant)
    }

    fun removeItem(bookingParticipant: BookingParticipant) {
        // ArrayList.remove drops the first element equal to the argument by equals, and does
        // nothing when there is none.
        participantList.remove(bookingParticipant)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
        val context = parent.context
        // 8 dp in whole pixels, for example 16 px at density 2.0, used as top and bottom padding
        // of the row.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, parent.resources.displayMetrics).toInt()

        val rowLayout = LinearLayout(context)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        rowLayout.gravity = Gravity.CENTER_VERTICAL
        // RecyclerView.LayoutParams, because the row is a direct child of the RecyclerView. It is
        // full width and as tall as its content.
        rowLayout.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        rowLayout.setPadding(0, padding, 0, padding)

        val nameTextView = RegularTextView(context)
        // A width of zero with weight 1 takes all the space the button leaves, which keeps the
        // button at the right end of the row.
        nameTextView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        nameTextView.setTextColor(ContextCompat.getColor(context, R.color.black))
        nameTextView.textSize = 14f

        val deleteButton = CustomImageButton(context)
        deleteButton.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        deleteButton.setImageResource(android.R.drawable.ic_menu_delete)
        // With no background, only the delete icon shows.
        deleteButton.background = null

        rowLayout.addView(nameTextView)
        rowLayout.addView(deleteButton)
        // The child views are handed over so the holder needs no findViewById on each bind.
        return ParticipantViewHolder(rowLayout, nameTextView, deleteButton)
    }

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        holder.update(participantList[position], bookingParticipantListAdapterListener)
    }

    override fun getItemCount(): Int {
        return participantList.size
    }

    class ParticipantViewHolder(
        view: ViewGroup,
        private val nameTextView: RegularTextView,
        private val deleteButton: CustomImageButton
    ) : RecyclerView.ViewHolder(view) {

        fun update(bookingParticipant: BookingParticipant, listener: BookingParticipantListAdapterListener) {
            nameTextView.text = bookingParticipant.fullName
            // Listeners are set on every bind, so a recycled row reports the participant it shows.
            itemView.setOnClickListener { listener.onDetailsClick(bookingParticipant) }
            deleteButton.setSafeOnClickListener { listener.onDelete(bookingParticipant) }
        }
    }
}
