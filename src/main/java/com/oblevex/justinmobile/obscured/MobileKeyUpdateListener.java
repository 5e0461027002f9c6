package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.model.MobileKey;

/**
 * Callback for returning MobileKey updates to a caller that passed in a
 * MobileKey.
 * 
 */
public interface MobileKeyUpdateListener extends BaseListener {

  /**
   * 
   * @param mobileKey
   *          - the updated mobile key
   * @param updateProviderId
   *          - the providerId of the operator that performed the key update.
   */
  public void onMobileKeyUpdated(MobileKey mobileKey, String updateProviderId);
}
