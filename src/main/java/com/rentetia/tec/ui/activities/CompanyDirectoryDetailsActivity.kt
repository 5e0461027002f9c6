/*
 * Converts the directory extra before the inherited screen starts. A DirectorySearchClient in the
 * Intent is replaced by a DirectorySearchItem built with the client's city. super.onCreate then
 * runs on that rewritten Intent.
 */
package com.rentetia.tec.ui.activities

import android.os.Bundle
import com.rentetia.tec.controllers.UserController
import com.rentetia.tec.model.DirectorySearchClient
import com.rentetia.tec.model.DirectorySearchItem

/**
 * Company (client) profile in the directory, opened from a "directory/clients/{clientId}" deep link
 * (MainActivity.openClientDirectory). The company search hands over a DirectorySearchClient; it is
 * wrapped into a company DirectorySearchItem, the same way ClientDirectoryCallback does, and shown
 * by the directory details screen, which already covers companies: picture, website, company
 * information, "people who work here" and the message button.
 */
class CompanyDirectoryDetailsActivity : MemberDirectoryDetailsActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Any other extra, including one that is already a DirectorySearchItem, leaves the Intent
    // untouched.
    val client = intent.extras?.get(EXTRA_DIRECTORY_ITEM) as? DirectorySearchClient
    if (client != null) {
      // City is null when the centre or its cityId is missing, or when the id is not in
      // citiesHashMap.
      val city = client.centre?.cityId?.let { UserController.getInstance().citiesHashMap[it] }
      intent.putExtra(EXTRA_DIRECTORY_ITEM, DirectorySearchItem(client, city))
    }
    super.onCreate(savedInstanceState)
  }
}
