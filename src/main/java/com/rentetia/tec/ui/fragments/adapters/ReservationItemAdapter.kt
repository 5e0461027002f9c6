/*
 * Shows a sorted list of reservations (meeting-room bookings, coworking bookings, day-office
 * bookings and events) in a RecyclerView, followed by one footer row. Callers change the data
 * through setItems, addItems, addItem, removeItem and changeSortType, and each of these wraps its
 * SortedList edits in one batched update. getItemViewType turns each position into a
 * ReservationItemType ordinal, moving a booking to its CURRENT_ variant while the present moment
 * falls inside it. onCreateViewHolder groups those ordinals into four holder classes plus the
 * footer. onBindViewHolder passes each holder its item, the currency code and the cover photos
 * cached by setItems. Row clicks go back to the listener through onMoreDetailsClick.
 */
package com.rentetia.tec.ui.fragments.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList

import com.facebook.drawee.view.SimpleDraweeView
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.TecApplication
import com.rentetia.tec.db.TecDatabase
import com.rentetia.tec.model.Booking
import com.rentetia.tec.model.CoworkingBooking
import com.rentetia.tec.model.DayOfficeBooking
import com.rentetia.tec.model.ReservationItem
import com.rentetia.tec.ui.customviews.RegularTextView
import com.rentetia.tec.utils.AssetUtils
import com.rentetia.tec.utils.DateUtils
import com.rentetia.tec.utils.LocaleManager
import com.rentetia.tec.utils.SharedPrefUtils

import iammert.com.sortedlistsample.wrapper.SortedListComparatorWrapper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.HashMap
import java.util.Locale

/**
 * Adapter over a SortedList of ReservationItem, with a trailing footer row. It is open, and its
 * sorted list and comparator wrapper are protected lateinit, so both have to be assigned before
 * any method that reads them runs. Every holder reports taps to the given listener.
 */
open class ReservationItemAdapter(
  private val reservationAdapterListener: ReservationAdapterListener) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Sorted list position i is adapter position i for i below its size; the adapter position equal
   * to its size is the footer. Reading it before assignment throws
   * UninitializedPropertyAccessException, and getItemCount already reads it.
   */
  protected lateinit var reservationItemSortedList: SortedList<ReservationItem>
  /**
   * changeSortType replaces this wrapper's comparator before it re-adds every stored item.
   */
  protected lateinit var sortedListComparatorWrapper: SortedListComparatorWrapper<ReservationItem>

  /**
   * View type for the footer row. onCreateViewHolder builds a footer for any view type that
   * matches none of the reservation ordinals it checks, so this value only has to differ from
   * those ordinals.
   */
  private val TYPE_FOOTER = 99

  /**
   * Starts empty and is passed to the booking and event holders on every bind.
   */
  private var currencyCode: String = ""

  /**
   * Maps a meeting-room code to that room's cover photo URL. Only setItems adds entries and
   * nothing removes them, so rows added through addItem or addItems get a photo only if an earlier
   * setItems already cached their room code.
   */
  private var resourceCoverPhotoHashMap = HashMap<String, String>()

  /**
   * A null code is stored as an empty string. notifyDataSetChanged rebinds every visible row so
   * that they pick up the new code.
   */
  fun setCurrencyCode(currencyCode: String?) {
    this.currencyCode = currencyCode ?: ""
    notifyDataSetChanged()
  }

  /**
   * Chooses the view type per row. The footer check comes first. A booking, coworking or
   * day-office item gets its CURRENT_ ordinal when the matching isBookingNow overload returns
   * true. Any item not matched by a return above falls through to its own ordinal.
   */
  override fun getItemViewType(position: Int): Int {
    // Must run before the sorted-list lookup, because the last adapter position has no item.
    // Example: two items give itemCount 3, so position 2 is the footer.
    if (position == itemCount - 1) {
      return TYPE_FOOTER
    }
    val bookingItem = reservationItemSortedList[position]
    when (bookingItem.reservationItemType) {
      ReservationItem.ReservationItemType.EVENT -> {
        return ReservationItem.ReservationItemType.EVENT.ordinal
      }
      ReservationItem.ReservationItemType.BOOKING -> {
        if (bookingItem.booking != null){
          if (isBookingNow(TecApplication.APP.applicationContext, bookingItem.booking!!)){
            return ReservationItem.ReservationItemType.CURRENT_BOOKING.ordinal
          }else{
            return ReservationItem.ReservationItemType.BOOKING.ordinal
          }
        }
      }
      ReservationItem.ReservationItemType.COWORKING_BOOKING -> {
        if (bookingItem.booking != null){
          if (isBookingNow(TecApplication.APP.applicationContext, bookingItem.coworkingBooking!!)){
            return ReservationItem.ReservationItemType.CURRENT_COWORKING_BOOKING.ordinal
          }else{
            return ReservationItem.ReservationItemType.COWORKING_BOOKING.ordinal
          }
        }
      }
      ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING -> {
        if (bookingItem.booking != null){
          if (isBookingNow(TecApplication.APP.applicationContext, bookingItem.coworkingBooking!!)){
            return ReservationItem.ReservationItemType.CURRENT_DAY_OFFICE_BOOKING.ordinal
          }else{
            return ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING.ordinal
          }
        }
      }
      else -> {}
    }

    // Reached by item types with no branch above, and by booking-type items whose checked field is
    // null.
    return bookingItem.reservationItemType.ordinal

  }


  /**
   * The three booking families share the list_item_past_reservation layout but get different
   * holder classes. Each family accepts its plain, PAST_ and CURRENT_ ordinals, so a current row
   * is drawn by the same holder as a plain one.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    if (viewType == ReservationItem.ReservationItemType.BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.PAST_BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.CURRENT_BOOKING.ordinal
    ) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.list_item_past_reservation, parent, false) as LinearLayout
      return BookingViewHolder(view)
    } else if (viewType == ReservationItem.ReservationItemType.COWORKING_BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.PAST_COWORKING_BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.CURRENT_COWORKING_BOOKING.ordinal
    ) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.list_item_past_reservation, parent, false) as LinearLayout
      return CoworkingBookingViewHolder(view)
    } else if (viewType == ReservationItem.ReservationItemType.DAY_OFFICE_BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.PAST_DAY_OFFICE_BOOKING.ordinal
      || viewType == ReservationItem.ReservationItemType.CURRENT_DAY_OFFICE_BOOKING.ordinal
    ) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.list_item_past_reservation, parent, false) as LinearLayout
      return DayOfficeBookingViewHolder(view)
    } else if (viewType == ReservationItem.ReservationItemType.EVENT.ordinal) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.list_item_event_past_reservation, parent, false) as LinearLayout
      return EventViewHolder(view)
    } else {
      // Reached for TYPE_FOOTER and for any ordinal not listed above. The footer view is never
      // bound.
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.list_item_footer, parent, false)
      return FooterViewHolder(view)
    }
  }

  /**
   * Dispatches on the holder's class rather than on the view type, and leaves footer holders
   * untouched. isBookingNow is worked out again here, so the status badge follows the clock at
   * bind time even if the view type was chosen earlier.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val context = holder.itemView.context
    if (holder is BookingViewHolder) {
      val reservationItem = reservationItemSortedList[position]
      // A row drawn by BookingViewHolder must carry a non-null booking, because the !! throws
      // NullPointerException otherwise.
      var isBookingNow = isBookingNow(context, reservationItem.booking!!)
      holder.update(
        reservationItem,
        currencyCode,
        resourceCoverPhotoHashMap[reservationItem.booking?.roomId],
        isBookingNow,
        reservationAdapterListener
      )
    } else if (holder is CoworkingBookingViewHolder) {
      val reservationItem = reservationItemSortedList[position]
      // Stays false when the item has no coworking booking. The holder's update then draws nothing
      // for that row.
      var isBookingNow = false
      val coworkingBooking = reservationItem.coworkingBooking
      if (coworkingBooking != null){
        isBookingNow = isBookingNow(context, coworkingBooking)
      }
      holder.update(reservationItem, isBookingNow, reservationAdapterListener)
    } else if (holder is DayOfficeBookingViewHolder) {
      val reservationItem = reservationItemSortedList[position]
      // Stays false when the item has no day-office booking.
      var isBookingNow = false
      val dayOfficeBooking = reservationItem.dayOfficeBooking
      if (dayOfficeBooking != null){
        isBookingNow = isBookingNow(context, dayOfficeBooking)
      }
      holder.update(reservationItem, isBookingNow, reservationAdapterListener)
    } else if (holder is EventViewHolder) {
      val reservationItem = reservationItemSortedList[position]
      holder.update(reservationItem, currencyCode, reservationAdapterListener)
    }
  }


  /**
   * Parses start and end with the API format from DateUtils and checks that now lies strictly
   * between them. Example: a 09:00–10:00 booking is current at 09:30 but not at exactly 09:00 or
   * 10:00. If either parse fails, the other value may still be set, but the null check makes the
   * result false.
   */
  private fun isBookingNow(context: Context, booking : Booking) : Boolean{
    val sdf = DateUtils.getApiFormatWithHours(context)
    val now = Date()
    var fromTime: Date?= null
    var toTime: Date?= null

    try {
      fromTime = sdf.parse(booking.startDate)
      toTime = sdf.parse(booking.endDate)
    } catch (e: ParseException) {
      e.printStackTrace()
    }

    if (fromTime != null && toTime != null && now.time > fromTime.time && now.time < toTime.time) {
      return true
    }
    return false
  }
  // A coworking booking covers its whole day
  private fun isBookingNow(context: Context, coworkingBooking : CoworkingBooking) : Boolean{
    // The stored date is parsed with the same API format as the other overloads.
    val sdf = DateUtils.getApiFormatWithHours(context)
    val now = Date()

    try {
      val date = sdf.parse(coworkingBooking.date)

      // Compares only the year, month and day fields, read in the default time zone, and ignores
      // the time. Example: a booking parsed as 23:00 counts as current at 08:00 on the same
      // calendar day.
      if (now.year == date.year && now.month == date.month && now.date == date.date) {
        return true
      }

    } catch (e: ParseException) {
      // An unparseable date is logged, and the booking is reported as not current.
      e.printStackTrace()
    }


    return false
  }
  /**
   * Applies the same strict-interval rule as the Booking overload, using startTime and endTime. A
   * failed parse gives false.
   */
  private fun isBookingNow(context: Context, dayOfficeBooking : DayOfficeBooking) : Boolean{
    val sdf = DateUtils.getApiFormatWithHours(context)
    val now = Date()
    var fromTime: Date?= null
    var toTime: Date?= null

    try {
      fromTime = sdf.parse(dayOfficeBooking.startTime)
      toTime = sdf.parse(dayOfficeBooking.endTime)
    } catch (e: ParseException) {
      e.printStackTrace()
    }

    if (fromTime != null && toTime != null && now.time > fromTime.time && now.time < toTime.time) {
      return true
    }
    return false
  }

  /**
   * Even a single add goes through a batch, so SortedList sends its RecyclerView notifications
   * together at the end. This does not add to the cover photo cache.
   */
  fun addItem(reservationItem: ReservationItem) {
    reservationItemSortedList.beginBatchedUpdates()
    reservationItemSortedList.add(reservationItem)
    reservationItemSortedList.endBatchedUpdates()
  }

  /**
   * Replaces the whole list. Cover photos are looked up first so that the binds triggered by the
   * new items can find them. An item without a booking is looked up under an empty room code.
   */
  fun setItems(reservationItems: MutableList<ReservationItem>) {
    for (reservationItem in reservationItems) {
      val roomCode = reservationItem.booking?.roomId ?: ""
      val room = TecDatabase.getInstance().getMeetingRoomByRoomCode(roomCode)
      val coverPhoto = room?.coverPhoto
      if (coverPhoto != null) {
        // Only rooms that exist and have a cover photo are cached, and entries from earlier calls
        // are kept.
        resourceCoverPhotoHashMap[roomCode] = coverPhoto
      }
    }
    // Clearing and adding inside one batch sends the removal and insertion notifications together.
    reservationItemSortedList.beginBatchedUpdates()
    reservationItemSortedList.clear()
    reservationItemSortedList.addAll(reservationItems)
    reservationItemSortedList.endBatchedUpdates()
  }

  /**
   * Inserts into the existing sorted list without clearing it and without caching cover photos.
   */
  fun addItems(reservationItems: MutableList<ReservationItem>){
    reservationItemSortedList.beginBatchedUpdates()
    reservationItemSortedList.addAll(reservationItems)
    reservationItemSortedList.endBatchedUpdates()
  }

  /**
   * The index is a sorted-list position, which is the same as the adapter position for every row
   * except the footer. The item at that index is fetched and then removed by value. An empty list
   * returns at once.
   */
  fun removeItem(index: Int) {
    if (reservationItemSortedList.size() == 0) return
    reservationItemSortedList.beginBatchedUpdates()
    reservationItemSortedList.remove(reservationItemSortedList[index])
    reservationItemSortedList.endBatchedUpdates()
  }

  /**
   * Copies every item into a temporary list, clears the sorted list and adds them all back after
   * the comparator changes, all inside one batch.
   */
  fun changeSortType(comparator: Comparator<ReservationItem>) {
    sortedListComparatorWrapper.comparator = comparator
    reservationItemSortedList.beginBatchedUpdates()
    val items: MutableList<ReservationItem> = ArrayList()
    for (i in 0 until reservationItemSortedList.size()) {
      items.add(reservationItemSortedList[i])
    }
    reservationItemSortedList.clear()
    reservationItemSortedList.addAll(items)
    items.clear()
    reservationItemSortedList.endBatchedUpdates()
  }

  private fun getItemKey(item: ReservationItem): String {
    return item.id
  }

  // One extra row for the footer
  override fun getItemCount(): Int {
    // With no items this returns 1, so the footer is the only row drawn.
    return reservationItemSortedList.size() + 1
  }

  /**
   * Views are looked up once per holder. Each bind then overwrites the ones it sets, which matters
   * because RecyclerView reuses holders.
   */
  class BookingViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val photoImageView: SimpleDraweeView = view.findViewById((R.id.bookingResourceImageView))
    private val pastType: TextView = view.findViewById((R.id.bookingResourceTypeTextView))
    private val pastTitle: TextView = view.findViewById((R.id.bookingCentreNameTextView))
    private val pastSubtitle: TextView = view.findViewById((R.id.bookingResourceNameTextView))
    private val bookingDateTextView: TextView = view.findViewById((R.id.bookingDateTextView))
    private val bookingTimeTextView: TextView = view.findViewById((R.id.bookingTimeTextView))
    private val reservationStatus: TextView = view.findViewById((R.id.bookingStatusTextView))
    private val booking_paid_icon: ImageView = view.findViewById((R.id.booking_paid_icon))

    /**
     * Does nothing when the item has no booking, so a reused holder keeps whatever the previous
     * row drew. coverPhotoUrl comes from the adapter's room-code cache.
     */
    fun update(reservationItem: ReservationItem, currencyCode: String, coverPhotoUrl: String?,
               isBookingNow : Boolean, reservationAdapterListener: ReservationAdapterListener) {

      val context = itemView.context

      val booking = reservationItem.booking
      if (booking != null) {

        // Cancelling first stops an earlier Picasso load for this reused view from replacing the
        // placeholder when it finishes.
        if (coverPhotoUrl.isNullOrEmpty()) {
          Picasso.with(context).cancelRequest(photoImageView)
          photoImageView.setImageResource(R.drawable.hot_desk_placeholder)
        } else {
          Picasso.with(context).load(coverPhotoUrl).placeholder(R.drawable.art).into(photoImageView)
        }

        var statusStr: String
        var statusColor: Int
        // A current booking shows "current" whatever its status. Otherwise only a status exactly
        // equal to "Tentative" shows tentative, and anything else, including null, shows
        // confirmed.
        if(isBookingNow){
          statusStr = context.resources.getString(R.string.booking_current)
          statusColor = R.color.status_current
        }else{
          if(booking.status == "Tentative"){
            statusStr = context.resources.getString(R.string.booking_tentative)
            statusColor = R.color.status_tentative
          }else{
            statusStr = context.resources.getString(R.string.booking_confirmed)
            statusColor = R.color.status_confirmed
          }
        }

        // The paid icon is set both ways on every bind, so a reused row never keeps the previous
        // row's icon.
        if(booking.paymentStatus.equals("Paid")){
          booking_paid_icon.visibility = View.VISIBLE
        }else{
          booking_paid_icon.visibility = View.GONE
        }

        reservationStatus.text = statusStr
        reservationStatus.setBackgroundColor(context.resources.getColor(statusColor))

        // Parses with a fixed ISO-like pattern in the default locale. A failed parse leaves date
        // or endDate null.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        var tempStartDate = booking.startDate
        var tempEndDate = booking.endDate
        var date     : Date ?= null
        var endDate  : Date ?= null

        try {
          date    = sdf.parse(tempStartDate)
          endDate = sdf.parse(tempEndDate)
        } catch (e: ParseException) {
          e.printStackTrace()
        }

        val cal = Calendar.getInstance()
        if (date != null) cal.time = date

        // A null start date gives empty date text instead of throwing.
        val startDateStr = date?.let { DateUtils.getGeneralLongFormat(context).format(it) } ?: ""
        val bookingDateStr = startDateStr

        bookingDateTextView.text = bookingDateStr

        // A stored "is_24" flag picks 24-hour formatting, and it defaults to 12-hour when the flag
        // is missing.
        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        val bookingTimeStr = String.format(
          itemView.resources.getString(R.string.upcoming_time_format),
          com.rentetia.tec.utils.DateUtils.getHourString(context, date, is24),
          com.rentetia.tec.utils.DateUtils.getHourString(context, endDate, is24)
        )
        bookingTimeTextView.text = bookingTimeStr

        // If no meeting room matches the booking's roomId, the title, type and subtitle keep the
        // values from the row this holder showed before.
        val meetingRoom = TecDatabase.getInstance().getMeetingRoomByRoomCode(booking.roomId)
        if (meetingRoom != null) {
          pastTitle.text = TecDatabase.getInstance().getCentreGroupByNewCentreCode(meetingRoom.newCentreCode)?.getDisplayName(LocaleManager.getLocale(context.resources))
          pastType.text = AssetUtils.getResourcesMeetingTypeName(itemView.context)
          pastType.setCompoundDrawablesRelativeWithIntrinsicBounds(AssetUtils.getMeetingRoomTypeIconRes(itemView.context), null, null, null)
          pastSubtitle.text = AssetUtils.getMeetingRoomName(itemView.context, meetingRoom)
        }

        // The listener is set again on each bind so the lambda captures the current item instead
        // of a recycled one.
        itemView.setOnClickListener {
          reservationAdapterListener.onMoreDetailsClick(reservationItem)
        }
      }
    }

    /**
     * update never changes the badge's visibility, so whatever these two methods set stays in
     * place across later binds.
     */
    fun updateAsUpcomingBooking() {
      reservationStatus.visibility = View.VISIBLE
    }

    fun updateAsPastBooking() {
      reservationStatus.visibility = View.GONE
    }
  }

  /**
   * Uses the same row layout as BookingViewHolder but has no paid icon, and it loads its photo
   * through the view's own setImageURI instead of Picasso.
   */
  class CoworkingBookingViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val photoImageView: SimpleDraweeView = view.findViewById(R.id.bookingResourceImageView)
    private val pastType: TextView = view.findViewById(R.id.bookingResourceTypeTextView)
    private val pastTitle: TextView = view.findViewById(R.id.bookingCentreNameTextView)
    private val pastSubtitle: TextView = view.findViewById(R.id.bookingResourceNameTextView)
    private val bookingDateTextView: TextView = view.findViewById(R.id.bookingDateTextView)
    private val bookingTimeTextView: TextView = view.findViewById(R.id.bookingTimeTextView)
    private val reservationStatus: TextView = view.findViewById(R.id.bookingStatusTextView)

    fun update(reservationItem: ReservationItem, isBookingNow : Boolean, reservationAdapterListener: ReservationAdapterListener) {
      val context = itemView.context
      val coworkingBooking = reservationItem.coworkingBooking

      if (coworkingBooking != null) {

        val photoUrl = coworkingBooking.photoUrl
        // A null or empty photo URL shows the hot-desk placeholder.
        if (photoUrl.isNullOrEmpty()){
          photoImageView.setImageResource(R.drawable.hot_desk_placeholder)
        } else{
          photoImageView.setImageURI(photoUrl)
        }

        // The centre is looked up by its old centre code, and an empty string is used when the
        // code is null. A centre that is missing leaves the subtitle null.
        pastSubtitle.text = TecDatabase.getInstance().getCentreGroupByOldCentreCode(coworkingBooking.centreCode ?: "")?.getDisplayName(
          LocaleManager.getLocale(context.resources))
        // The title always shows the one-guest plural form.
        pastTitle.text = context.resources.getQuantityString(R.plurals.guests, 1, 1)
        pastType.text = context.resources.getString(R.string.booking_coworking)
        pastType.setCompoundDrawablesRelativeWithIntrinsicBounds(context.resources.getDrawable(R.drawable.hot_desk), null, null, null)

        var statusStr: String
        var statusColor: Int

        // Follows the same precedence as BookingViewHolder: current first, then an exact
        // "Tentative", else confirmed.
        if(isBookingNow){
          statusStr = context.resources.getString(R.string.booking_current)
          statusColor = R.color.status_current
        }else{
          if(coworkingBooking.status == "Tentative"){
            statusStr = context.resources.getString(R.string.booking_tentative)
            statusColor = R.color.status_tentative
          }else{
            statusStr = context.resources.getString(R.string.booking_confirmed)
            statusColor = R.color.status_confirmed
          }
        }

        reservationStatus.text = statusStr
        reservationStatus.setBackgroundColor(context.resources.getColor(statusColor))

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        var tempStartDate = coworkingBooking.date
        var date     : Date ?= null

        try {
          date    = sdf.parse(tempStartDate)
        } catch (e: ParseException) {
          e.printStackTrace()
        }

        val cal = Calendar.getInstance()
        if (date != null) cal.time = date

        // An unparseable date leaves the date text empty.
        val startDateStr = date?.let { DateUtils.getGeneralLongFormat(context).format(it) } ?: ""
        val bookingDateStr = startDateStr

        bookingDateTextView.text = bookingDateStr
        // Coworking rows show no time range. This holder never makes the time view visible again.
        bookingTimeTextView.visibility = View.GONE


        itemView.setOnClickListener {
          reservationAdapterListener.onMoreDetailsClick(reservationItem)
        }
      }
    }

    fun updateAsUpcomingBooking() {
      reservationStatus.visibility = View.VISIBLE
    }

    fun updateAsPastBooking() {
      reservationStatus.visibility = View.GONE
    }
  }

  /**
   * Uses the same layout again, adding center-crop scaling, a size category and a centre name
   * taken from the newer centre lookup.
   */
  class DayOfficeBookingViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val photoImageView: SimpleDraweeView = view.findViewById(R.id.bookingResourceImageView)
    private val pastType: TextView = view.findViewById(R.id.bookingResourceTypeTextView)
    private val pastTitle: TextView = view.findViewById(R.id.bookingCentreNameTextView)
    private val pastSubtitle: TextView = view.findViewById(R.id.bookingResourceNameTextView)
    private val bookingDateTextView: TextView = view.findViewById(R.id.bookingDateTextView)
    private val bookingTimeTextView: TextView = view.findViewById(R.id.bookingTimeTextView)
    private val reservationStatus: TextView = view.findViewById(R.id.bookingStatusTextView)

    fun update(reservationItem: ReservationItem, isBookingNow : Boolean, reservationAdapterListener: ReservationAdapterListener) {
      val context = itemView.context
      val dayOfficeBooking = reservationItem.dayOfficeBooking

      if (dayOfficeBooking != null) {

        val photoUrl = dayOfficeBooking.imageUrl
        // Set on every bind, so the scale type does not depend on how the reused view was last
        // configured.
        photoImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        if (photoUrl.isNullOrEmpty()){
          photoImageView.setImageResource(R.drawable.art)
        } else{
          photoImageView.setImageURI(photoUrl)
        }

        // A null category name is passed as an empty string, which maps to the small size.
        var categoryName = getCategoryName(dayOfficeBooking.dayOfficeCategoryName ?: "")
        pastSubtitle.text = categoryName

        // With no centre code the title keeps its previous value. A code with no matching centre
        // gives an empty title.
        var centreCode = reservationItem.dayOfficeBooking?.centreCode
        if (centreCode != null) {
          var centre = TecDatabase.getInstance().getCentreByCentreCodeV2(centreCode)
          pastTitle.text = centre?.centreName ?: ""
        }
        pastType.text = context.resources.getString(R.string.day_office)
        pastType.setCompoundDrawablesRelativeWithIntrinsicBounds(context.resources.getDrawable(R.drawable.dayoffice), null, null, null)

        var statusStr: String
        var statusColor: Int

        // Checks for "Pending" instead of "Tentative". A pending booking shows the pending text in
        // the tentative colour, and every other status shows confirmed.
        if(isBookingNow){
          statusStr = context.resources.getString(R.string.booking_current)
          statusColor = R.color.status_current
        }else{
          if(dayOfficeBooking.status == "Pending"){
            statusStr = context.resources.getString(R.string.ordering_status_pending)
            statusColor = R.color.status_tentative
          }else{
            statusStr = context.resources.getString(R.string.booking_confirmed)
            statusColor = R.color.status_confirmed
          }
        }

        reservationStatus.text = statusStr
        reservationStatus.setBackgroundColor(context.resources.getColor(statusColor))

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        var bookingStartTime = dayOfficeBooking.startTime
        var bookingEndTime = dayOfficeBooking.endTime
        var startDate     : Date ?= null
        var endDate  : Date ?= null

        try {
          startDate    = sdf.parse(bookingStartTime)
          endDate = sdf.parse(bookingEndTime)
        } catch (e: ParseException) {
          e.printStackTrace()
        }

        val cal = Calendar.getInstance()
        if (startDate != null) cal.time = startDate

        // The date comes from the start time only. A failed parse gives an empty string.
        val startDateStr = startDate?.let { DateUtils.getGeneralLongFormat(context).format(it) } ?: ""
        val bookingDateStr = startDateStr

        bookingDateTextView.text = bookingDateStr

        // Uses the same stored 12/24-hour flag as the booking row.
        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        val bookingTimeStr = String.format(
          itemView.resources.getString(R.string.upcoming_time_format),
          DateUtils.getHourString(context, startDate, is24),
          DateUtils.getHourString(context, endDate, is24)
        )
        bookingTimeTextView.text = bookingTimeStr

        itemView.setOnClickListener {
          reservationAdapterListener.onMoreDetailsClick(reservationItem)
        }
      }
    }

    fun updateAsUpcomingBooking() {
      reservationStatus.visibility = View.VISIBLE
    }

    fun updateAsPastBooking() {
      reservationStatus.visibility = View.GONE
    }

    /**
     * Exact "Medium" and "Large" get their own strings. Every other value, including an empty one
     * or a different case, falls back to the small label.
     */
    private fun getCategoryName(categoryName : String) : String {

      val name = when (categoryName) {
        "Medium" -> itemView.context.resources.getString(R.string.day_office_medium)
        "Large" -> itemView.context.resources.getString(R.string.day_office_large)
        else -> itemView.context.resources.getString(R.string.day_office_small)
      }
      return name
    }
  }

  /**
   * Binds event rows from list_item_event_past_reservation and splits the start date into separate
   * day, month and year views.
   */
  class EventViewHolder(val view: ViewGroup) : RecyclerView.ViewHolder(view) {
    private val eventType: TextView = view.findViewById((R.id.reservation_type))
    private val eventCity: TextView = view.findViewById((R.id.reservation_city))
    private val eventName: TextView = view.findViewById((R.id.reservation_name))
    private val eventTime: TextView = view.findViewById(com.tec.tec.R.id.event_time)
    private val eventDay: TextView = view.findViewById((R.id.reservation_day))
    private val eventMonth: TextView = view.findViewById((R.id.reservation_month))
    private val eventYear: TextView = view.findViewById((R.id.reservation_year))
    private val moreDetails: RegularTextView = view.findViewById((R.id.reservation_more_details))
    private val numberOfGuestLayout: LinearLayout = view.findViewById((R.id.upcoming_guests_layout))
    private val numberOfSeat: TextView = view.findViewById(R.id.upcoming_guests)

    /**
     * currencyCode is accepted but not read in this method. Nothing is drawn when the item has no
     * event.
     */
    fun update(reservationItem: ReservationItem, currencyCode: String, reservationAdapterListener: ReservationAdapterListener) {

      val context = itemView.context
      val eventReservation = reservationItem.event
      if (eventReservation != null) {
        eventType.setText(R.string.event_subject)
        // A null venue shows as empty text.
        eventCity.text = eventReservation.venue ?: ""
        eventName.text = eventReservation.name

        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        var tempStartDate = eventReservation.startDate
        var tempEndDate = eventReservation.endDate

        var startDate     : Date ?= null
        var endDate  : Date ?= null

        try {
          startDate    =  sdf.parse(tempStartDate)
          endDate = sdf.parse(tempEndDate)
        } catch (e: ParseException) {
          e.printStackTrace()
        }

        val is24 = SharedPrefUtils.getBoolean("is_24", false)
        val bookingTimeStr = String.format(
          itemView.context.resources.getString(R.string.upcoming_time_format),
          DateUtils.getHourString(context, startDate, is24),
          DateUtils.getHourString(context, endDate, is24)
        )
        eventTime.text = bookingTimeStr

        // If the start date failed to parse, the calendar keeps the current time, so the row shows
        // today's day, month and year.
        val cal = Calendar.getInstance()
        if (startDate != null) cal.time = startDate

        eventDay.text = cal.get(Calendar.DAY_OF_MONTH).toString()
        val locale = itemView.context.resources.configuration.locale
        // Calendar.MONTH is zero-based, so January is passed as 0. The month is formatted in the
        // configuration locale.
        eventMonth.text = DateUtils.getShortMonthForInt(cal.get(Calendar.MONTH), locale)
        eventYear.text = cal.get(Calendar.YEAR).toString()

        val seatStr = reservationItem.numOfReservation
        // The item's reservation count is formatted into the reservations string resource.
        numberOfSeat.text = itemView.resources.getString(R.string.reservations, seatStr)

        // Unlike the booking holders, only the more-details view takes taps here, not the whole
        // row.
        moreDetails.setSafeOnClickListener { reservationAdapterListener.onMoreDetailsClick(reservationItem) }
      }
    }
  }



  /**
   * Needs no binding. It only supplies the trailing row counted in getItemCount.
   */
  class FooterViewHolder(val view: View) : RecyclerView.ViewHolder(view)

  /**
   * Of these callbacks, the holders here call only onMoreDetailsClick.
   */
  interface ReservationAdapterListener {
    fun onCancelBookingClick(reservationItem: ReservationItem)
    fun onEditBookingClick(reservationItem: ReservationItem)
    fun onExtendBookingClick(reservationItem: ReservationItem)
    fun onMoreDetailsClick(reservationItem: ReservationItem)
  }

}
