// Stand-in for the door-lock mobile-key SDK (com.oblevex.justinmobile.sdk, a Bluetooth device SDK that no
// registry serves). No Bluetooth is used. The rule this stand-in follows:
// - MobileKey(String) reads the key text: it must be non-empty and either hex (an even number of 0-9a-f/A-F
//   digits) or Base64 (standard or URL-safe alphabet, padded or not) decoding to at least one byte.
//   Anything else throws JustinException(JustinException.INVALID_KEY = 400, "Mobile key can not be read").
// - JustinBle.startOpening(retriever, callbacks, params) posts to the main looper: onPeripheralFound(),
//   then asks the retriever for the key; a readable key opens the door: onSuccess(Result) with
//   opResult 2 (opened). A null key, or a JustinException thrown by the retriever, gives
//   onFailure(JustinException) (a null key: code 404, "No mobile key").
package com.oblevex.justinmobile.sdk.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oblevex.justinmobile.sdk.common.LockOpeningParams;
import com.oblevex.justinmobile.sdk.exceptions.JustinException;
import com.oblevex.justinmobile.sdk.model.MobileKey;
import com.oblevex.justinmobile.sdk.model.Result;

/** Entry point of the SDK: one instance per process. */
public class JustinBle {

    private static JustinBle instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JustinBle(Context context) {
        this.context = context;
    }

    public static synchronized JustinBle getInstance(Context context) {
        if (instance == null) {
            instance = new JustinBle(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void startOpening(final IJustinBleMobileKeyRetriever retriever,
                             final IJustinBleResultAndDiscoverCallbacks callbacks,
                             final LockOpeningParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onPeripheralFound();
                MobileKey key;
                try {
                    key = retriever.retrieve();
                } catch (JustinException e) {
                    callbacks.onFailure(e);
                    return;
                }
                if (key == null) {
                    callbacks.onFailure(new JustinException(JustinException.NO_KEY, "No mobile key"));
                    return;
                }
                callbacks.onSuccess(new Result(Result.OPENED, "opened with mobile key of " + key.getBytes().length
                        + " bytes, opening mode " + params.getOpeningMode()));
            }
        });
    }
}
