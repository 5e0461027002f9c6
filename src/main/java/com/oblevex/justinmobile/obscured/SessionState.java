/*
 * Session state holding a token and a key holder; reset clears both, along with the inherited
 * error.
 */
package com.oblevex.justinmobile.obscured;

public final class SessionState extends AbstractJustinState {

  public String token;
  public KeyHolder keyHolder;

  @Override
  public void reset() {
    token = null;
    error = null;
    keyHolder = null;
  }

}
