// Stand-in for the door-lock mobile-key SDK (com.oblevex.justinmobile.sdk, a Bluetooth device SDK that no
// registry serves). No Bluetooth is used. The rule this stand-in follows:
// - MobileKey(String) reads the key text: it must be non-empty and either hex (an even number of 0-9a-f/A-F
//   digits) or Base64 (standard or URL-safe alphabet, padded or not) decoding to at least one byte.
//   Anything else throws JustinException(JustinException.INVALID_KEY = 400, "Mobile key can not be read").
// - JustinBle.startOpening(retriever, callbacks, params) posts to the main looper: onPeripheralFound(),
//   then asks the retriever for the key; a readable key opens the door: onSuccess(Result) with
//   opResult 2 (opened). A null key, or a JustinException thrown by the retriever, gives
//   onFailure(JustinException) (a null key: code 404, "No mobile key").
package com.oblevex.justinmobile.sdk.exceptions;

/** An SDK error with a numeric error code. */
public class JustinException extends Exception {

    /** The key text could not be read (see MobileKey). */
    public static final int INVALID_KEY = 400;
    /** The retriever handed over no key. */
    public static final int NO_KEY = 404;

    private final int errorCode;

    public JustinException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
