/*
 * Shows the detail page for one directory entry, either a member or a company, passed in through
 * the intent as a parcelable item. onCreate reads that item and a search name, binds the views and
 * fills the header straight from the item through the no-argument updateItemDetails, then starts
 * network requests whose callbacks fill the remaining sections. For a member it loads both the
 * user, for the about-me text, and the member's client, for website and company info. For a
 * company it loads only the client and also replaces the header image with the client's picture.
 * The message button and the people-work-here label forward the item to other screens, and a share
 * menu appears only for staff users.
 */
package com.rentetia.tec.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.appbar.MaterialToolbar
import com.squareup.picasso.Picasso
import com.rentetia.tec.R
import com.rentetia.tec.analytic.Mixpanel
import com.rentetia.tec.controllers.ApiController
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.interfaces.ApiCallback
import com.rentetia.tec.interfaces.GenericDialogListener
import com.rentetia.tec.model.ApiError
import com.rentetia.tec.model.Client
import com.rentetia.tec.model.DirectorySearchItem
import com.rentetia.tec.model.User
import com.rentetia.tec.ui.customviews.BoldTextView
import com.rentetia.tec.ui.customviews.CustomButton
import com.rentetia.tec.ui.dialog.GenericDialog
import com.rentetia.tec.utils.AppUtils

import java.util.regex.Pattern

/**
 * A screen to display directory details (either members or companies)
 */

open class MemberDirectoryDetailsActivity : BaseActivity() {

  private lateinit var itemImageView: ImageView
  private lateinit var itemTitleTextView: TextView
  private lateinit var itemDescTextView: TextView
  private lateinit var itemClientNameTextView: TextView
  private lateinit var locationTextView: TextView
  private lateinit var companyWebsiteTextView: TextView
  private lateinit var companyInfoTextView: TextView
  private lateinit var aboutMeTextView: TextView
  private lateinit var sendDirectMessageButton: CustomButton

  /**
   * Stays null when the intent carries no item; then the title falls back to the company one, no
   * request is made and the header fields are set to empty strings.
   */
  private var directorySearchItem: DirectorySearchItem? = null
  /**
   * Not shown on this screen; it is only forwarded to the direct message screen, and is empty when
   * the extra is absent.
   */
  private var directorySearchItemSearchName: String = ""

  /**
   * Lets the caller of setLinkclickEvent decide what a tap on a matched URL does.
   */
  interface HandleLinkClickInsideTextView {
    fun onLinkClicked(url: String)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_member_directory_details)

    directorySearchItem = intent.extras?.getParcelable(EXTRA_DIRECTORY_ITEM)
    directorySearchItemSearchName = intent.extras?.getString(EXTRA_DIRECTORY_ITEM_SEARCH_NAME) ?: ""

    val title: String

    // Any type other than MEMBERS, including a null item, gets the company title.
    if (directorySearchItem?.directoryItemType == DirectorySearchItem.DirectoryType.MEMBERS) {
      title = resources.getString(R.string.directory_member_profile)
    } else {
      title = resources.getString(R.string.directory_company_profile)
    }

    val toolbar: MaterialToolbar = findViewById(R.id.toolbar)
    initToolbar(toolbar, title)

    // Registering the toolbar as the action bar is what makes onCreateOptionsMenu place its items
    // in it.
    setSupportActionBar(toolbar)

    itemImageView = findViewById(R.id.member_directory_item_image_view)
    itemTitleTextView = findViewById(R.id.member_directory_item_title)
    itemDescTextView = findViewById(R.id.member_directory_item_desc)
    itemClientNameTextView = findViewById(R.id.member_directory_company_text_view)
    locationTextView = findViewById(R.id.member_directory_location_text_view)
    companyWebsiteTextView = findViewById(R.id.member_directory_company_website_text_view)
    companyInfoTextView = findViewById(R.id.member_directory_company_info_text_view)
    aboutMeTextView = findViewById(R.id.member_directory_about_me_text_view)
    sendDirectMessageButton = findViewById(R.id.member_directory_send_message_button)

    // The analytics event is sent only for a known type; with a null type the screen still opens,
    // just without the event.
    sendDirectMessageButton.setSafeOnClickListener({
      val name = directorySearchItem?.name ?: ""
      when (directorySearchItem?.directoryItemType) {
        DirectorySearchItem.DirectoryType.MEMBERS -> {
          Mixpanel.getInstance().clickDirectoryStartMessage(Mixpanel.DirectoryType.Members, name)
        }

        DirectorySearchItem.DirectoryType.COMPANIES -> {
          Mixpanel.getInstance().clickDirectoryStartMessage(Mixpanel.DirectoryType.Companies, name)
        }
        else -> {}
      }

      val intent = Intent(this, MemberDirectoryDirectMessageActivity::class.java)
      intent.putExtra(EXTRA_DIRECTORY_ITEM_SEARCH_NAME, directorySearchItemSearchName)
      intent.putExtra(EXTRA_DIRECTORY_ITEM, directorySearchItem)
      startActivity(intent)
    })
    // The label is bound here for every type, but updateItemDetails hides it for members and for
    // companies with no profiles.
    val peopleWorkHereTextView = findViewById<BoldTextView>(R.id.directoryItemPeopleWorkHere)
    peopleWorkHereTextView.setSafeOnClickListener({
      val name = directorySearchItem?.name ?: ""
      Mixpanel.getInstance().clickCompanyViewMembers(name)

      val intent = Intent(this, EmployeeDirectoryActivity::class.java)
      // These extra keys are plain literals rather than companion constants, so the receiving
      // screen must use the same strings; a missing count is sent as 0.
      intent.putExtra("EXTRA_DIRECTORY_ITEM_NUM_OF_PROFILE",
          directorySearchItem?.client?.numberOfProfiles ?: 0)
      intent.putExtra("EXTRA_DIRECTORY_ITEM_CLIENT_ID", directorySearchItem?.clientId)
      startActivity(intent)
    })
    // For companies both this request's callback and updateItemDetails set the header image, so
    // whichever runs last decides what is shown.
    fetchDirectoryItemDetails()
    updateItemDetails()
  }

  private fun fetchDirectoryItemDetails() {
    directorySearchItem?.let {
      when (it.directoryItemType) {
        DirectorySearchItem.DirectoryType.MEMBERS -> {
          ApiController.getInstance().getUserByUserId(it.id, object : ApiCallback<User> {
            override fun success(response: User?) {
              updateItemDetails(response)
            }

            // Each request reports its own failure, so a member whose two requests both fail gets
            // two dialogs.
            override fun failure(apiError: ApiError?) {
              showAlertMessage(getString(R.string.error), apiError?.getErrorMessage(
                  this@MemberDirectoryDetailsActivity) ?: "")
            }
          })

          // A missing client id is sent as an empty string rather than skipping the request.
          val clientId = it.clientId ?: ""
          ApiController.getInstance().getDirectoryClient(clientId, object : ApiCallback<Client> {
            override fun success(response: Client?) {
              updateItemDetails(response)
            }

            override fun failure(apiError: ApiError?) {
              showAlertMessage(getString(R.string.error), apiError?.getErrorMessage(
                  this@MemberDirectoryDetailsActivity) ?: "")
            }
          })
        }
        DirectorySearchItem.DirectoryType.COMPANIES -> {
          val companyId = it.id ?: ""
          ApiController.getInstance().getDirectoryClient(companyId, object : ApiCallback<Client> {
            override fun success(response: Client?) {
              updateItemDetails(response)
              // Only the company branch swaps the header image for the client's picture; a member
              // keeps the image from the intent item.
              updateProfileImage(response?.pictureUrl)
            }

            override fun failure(apiError: ApiError?) {
              showAlertMessage(getString(R.string.error), apiError?.getErrorMessage(
                  this@MemberDirectoryDetailsActivity) ?: "")
            }
          })
        }
      }
    }
  }

  /**
   * Overloads are picked by the argument's static type, so a null User still lands here and shows
   * the no-information text.
   */
  private fun updateItemDetails(user: User?) {
    updateAboutMeText(user?.description)
  }

  private fun updateItemDetails(client: Client?) {
    updateCompanyWebsite(client?.websiteUrl)
    updateCompanyInfoText(client?.description)
  }

  private fun updateCompanyWebsite(websiteUrl: String?) {
    // The text must be set before setLinkclickEvent, because that method scans the view's current
    // text for URLs.
    companyWebsiteTextView.text = websiteUrl
    companyWebsiteTextView.visibility = if (websiteUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
    setLinkclickEvent(companyWebsiteTextView, object : HandleLinkClickInsideTextView {
      override fun onLinkClicked(url: String) {
        val companyName = directorySearchItem?.name ?: ""
        Mixpanel.getInstance().clickCompanyUrl(companyName)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
      }
    })
  }

  /**
   * Companies get the client placeholder, everything else (members or a null type) the profile
   * placeholder. A loaded photo clears the tint, while the bare placeholder fallback is tinted
   * black; while Picasso loads, the placeholder appears untinted.
   */
  private fun updateProfileImage(photoUrl: String?) {
    val placeholderDrawable: Int = when (directorySearchItem?.directoryItemType) {
      DirectorySearchItem.DirectoryType.COMPANIES -> {
        R.drawable.ic_client_placeholder
      }
      else -> {
        R.drawable.ic_profile_placeholder
      }
    }
    if (!photoUrl.isNullOrEmpty()) {
      Picasso.with(this).load(photoUrl).placeholder(placeholderDrawable).into(itemImageView)
      itemImageView.imageTintList = null
    } else {
      itemImageView.setImageResource(placeholderDrawable)
      itemImageView.imageTintList = resources.getColorStateList(R.color.black)
    }
  }

  /**
   * Fills the header from the intent item alone, so it works before any request returns.
   */
  private fun updateItemDetails() {
    when (directorySearchItem?.directoryItemType) {
      DirectorySearchItem.DirectoryType.MEMBERS -> {
        this.findViewById<LinearLayout>(R.id.memberDirectoryAboutMeSection).visibility = View.VISIBLE
        this.findViewById<BoldTextView>(R.id.directoryItemPeopleWorkHere).visibility = View.GONE
      }
      DirectorySearchItem.DirectoryType.COMPANIES -> {
        this.findViewById<LinearLayout>(R.id.memberDirectoryAboutMeSection).visibility = View.GONE
        // For example 12 profiles shows the label with "12" formatted into the string; 0 or a
        // missing client hides it.
        val numOfPeople = directorySearchItem?.client?.numberOfProfiles ?: 0
        if (numOfPeople > 0) {
          this.findViewById<BoldTextView>(R.id.directoryItemPeopleWorkHere).visibility = View.VISIBLE

          this.findViewById<BoldTextView>(R.id.directoryItemPeopleWorkHere).text = resources.getString(R.string.directory_num_of_people_work_here, "$numOfPeople")
        } else {
          this.findViewById<BoldTextView>(R.id.directoryItemPeopleWorkHere).visibility = View.GONE
        }
      }
      else -> {}
    }
    updateProfileImage(directorySearchItem?.image)
    val itemTitle = directorySearchItem?.name ?: ""
    val itemDesc = directorySearchItem?.itemDetailDesc ?: ""
    val clientName = directorySearchItem?.companyName ?: ""
    val location = directorySearchItem?.centreLocation ?: ""
    itemTitleTextView.text = itemTitle
    itemDescTextView.text = itemDesc
    itemClientNameTextView.text = clientName
    locationTextView.text = location
  }

  private fun updateCompanyInfoText(companyDesc: String?) {
    val companyDescText: String
    val colorId: Int
    // A null or empty description shows the fallback string in grey; otherwise the description is
    // shown in black.
    if (companyDesc.isNullOrEmpty()) {
      companyDescText = resources.getString(R.string.directory_no_company_information)
      colorId = R.color.warm_grey
    } else {
      companyDescText = companyDesc ?: ""
      colorId = R.color.black
    }
    companyInfoTextView.setTextColor(resources.getColor(colorId))
    companyInfoTextView.text = companyDescText
  }

  private fun updateAboutMeText(info: String?) {
    val aboutMeDescText: String
    val colorId: Int
    // Same rule as the company text: null or empty shows the fallback in grey, anything else in
    // black.
    if (info.isNullOrEmpty()) {
      aboutMeDescText = resources.getString(R.string.directory_no_member_information)
      colorId = R.color.warm_grey
    } else {
      aboutMeDescText = info ?: ""
      colorId = R.color.black
    }
    aboutMeTextView.setTextColor(resources.getColor(colorId))
    aboutMeTextView.text = aboutMeDescText
  }

  /**
   * GenericDialog reads its text from the "title" and "message" arguments; OK dismisses it and
   * cancel does nothing.
   */
  private fun showAlertMessage(title: String, message: String) {
    val bundle = Bundle()
    bundle.putString("title", title)
    bundle.putString("message", message)
    val dialog = GenericDialog()
    dialog.arguments = bundle
    dialog.setCallback(object : GenericDialogListener {
      override fun ok() {
        dialog.dismiss()
      }

      override fun cancel() {

      }
    })
    dialog.show(supportFragmentManager, localClassName)
  }

  fun setLinkclickEvent(tv: TextView, clickInterface: HandleLinkClickInsideTextView) {
    val linkRegex = "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])"
    val spanStr = tv.text.toString()
    val pattern = Pattern.compile(linkRegex)
    // The matcher runs over the original text, and each replacement keeps the same characters, so
    // its start and end offsets stay valid while the view's text is swapped.
    val matcher = pattern.matcher(tv.text)
    while (matcher.find()) {
      val start = matcher.start()
      val end = matcher.end()
      val linkSpan = SpannableString(tv.text)
      val internalURLSpan = InternalURLSpan()
      internalURLSpan.text = spanStr.substring(start, end)
      internalURLSpan.clickInterface = clickInterface
      linkSpan.setSpan(internalURLSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      tv.text = linkSpan
    }
    // Without LinkMovementMethod the ClickableSpan never receives taps.
    tv.setLinksClickable(true)
    tv.movementMethod = LinkMovementMethod.getInstance()
    tv.isFocusable = false
  }

  /**
   * Both properties are lateinit, so a span clicked before they are set would throw;
   * setLinkclickEvent always sets both before attaching it.
   */
  class InternalURLSpan : ClickableSpan() {
    lateinit var text: String
    lateinit var clickInterface: HandleLinkClickInsideTextView
    override fun onClick(widget: View) {
      clickInterface.onLinkClicked(text)
    }
  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    val inflater = menuInflater
    val currentUser = UserController.getInstance().user
    // Only staff get the share item; everyone else gets an empty menu, still shown because true is
    // returned.
    if (currentUser?.isTecStaff_2 == true) {
      inflater.inflate(R.menu.menu_share_only, menu)
    }
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return if (item.itemId == R.id.action_share) {
      var profileId: String? = null
      directorySearchItem?.let {
        it.profileId?.let {
          val type = if (directorySearchItem!!.directoryItemType == DirectorySearchItem.DirectoryType.MEMBERS)
            "members" else "clients"
          val objId = if (directorySearchItem!!.directoryItemType == DirectorySearchItem.DirectoryType.MEMBERS)
            directorySearchItem!!.profileId else directorySearchItem!!.clientId
          profileId = objId
          val url = "${AppUtils.getDeepLinkScheme(this)}://directory/$type/${profileId}"
          AppUtils.shareNow(this, url)
        }
      }
      true
    } else super.onOptionsItemSelected(item)
  }

  /**
   * Keys shared with the screens that launch this one and with the direct message screen it
   * starts.
   */
  companion object {
    const val EXTRA_DIRECTORY_ITEM = "EXTRA_DIRECTORY_ITEM"
    const val EXTRA_DIRECTORY_ITEM_SEARCH_NAME = "EXTRA_DIRECTORY_ITEM_SEARCH_NAME"
  }
}
