package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.JustinException;

/**
 * Base for state holders. Subclasses override reset to clear their own fields.
 */
public abstract class AbstractJustinState extends StateBase  {

  public static final long serialVersionUID = 1L;

  /** Last occurred error while operating */
  public JustinException error;

  /**
   * Reset changed part of the state
   */
  protected void reset() {
    // empty default
  }
}
