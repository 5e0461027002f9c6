// Stand-in for the door-lock mobile-key SDK (com.oblevex.justinmobile.sdk, a Bluetooth device SDK that no
// registry serves). No Bluetooth is used. The rule this stand-in follows:
// - MobileKey(String) reads the key text: it must be non-empty and either hex (an even number of 0-9a-f/A-F
//   digits) or Base64 (standard or URL-safe alphabet, padded or not) decoding to at least one byte.
//   Anything else throws JustinException(JustinException.INVALID_KEY = 400, "Mobile key can not be read").
// - JustinBle.startOpening(retriever, callbacks, params) posts to the main looper: onPeripheralFound(),
//   then asks the retriever for the key; a readable key opens the door: onSuccess(Result) with
//   opResult 2 (opened). A null key, or a JustinException thrown by the retriever, gives
//   onFailure(JustinException) (a null key: code 404, "No mobile key").
package com.oblevex.justinmobile.sdk.common;

/** Options of one opening (the app passes opening mode 0). */
public class LockOpeningParams {

    private final int openingMode;

    private LockOpeningParams(int openingMode) {
        this.openingMode = openingMode;
    }

    public int getOpeningMode() {
        return openingMode;
    }

    public static class Builder {
        private int openingMode;

        public Builder setOpeningMode(int openingMode) {
            this.openingMode = openingMode;
            return this;
        }

        public LockOpeningParams build() {
            return new LockOpeningParams(openingMode);
        }
    }
}
