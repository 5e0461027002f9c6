// Stand-in for AdvancedWebView (im.delight.android.webview, a library no registry serves): a WebView that
// sends the headers added with addHttpHeader on loadUrl, and reports page events (started, finished, error,
// visited-history update) to its Listener from its own WebViewClient. A WebViewClient the app sets is kept
// and every callback is handed on to it too.
// Downloads are reported through Listener.onDownloadRequested. onExternalPageRequest is never called here:
// the app sets no permitted host names, so every host counts as internal.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancedWebView extends WebView {

    /** Page events (Java, so the app may override with String or String? parameters). */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength,
                                 String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        void doUpdateVisitedHistory(WebView view, String url, boolean isReload);
    }

    private final Map<String, String> httpHeaders = new LinkedHashMap<>();
    private WeakReference<Activity> activity;
    private Listener listener;
    private WebViewClient customWebViewClient;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * No WebSettings are changed here, so JavaScript and DOM storage keep WebView's defaults
     * (off), whereas the library's own setup switches both on.
     */
    private void init() {
        super.setWebViewClient(new ForwardingClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, guessFileName(url), mimeType, contentLength, contentDisposition,
                            userAgent);
                }
            }
        });
    }

    private static String guessFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    public void setListener(Activity activity, Listener listener) {
        // The activity is kept but never used here; the library needs it to open the file chooser
        // for upload fields.
        this.activity = activity == null ? null : new WeakReference<>(activity);
        this.listener = listener;
    }

    public void addHttpHeader(String name, String value) {
        httpHeaders.put(name, value);
    }

    public void removeHttpHeader(String name) {
        httpHeaders.remove(name);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        customWebViewClient = client;
    }

    @Override
    public void loadUrl(String url) {
        if (httpHeaders.isEmpty()) {
            super.loadUrl(url);
        } else {
            super.loadUrl(url, new HashMap<>(httpHeaders));
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        Map<String, String> headers = new HashMap<>(httpHeaders);
        if (additionalHttpHeaders != null) {
            headers.putAll(additionalHttpHeaders);
        }
        super.loadUrl(url, headers);
    }

    /** Calls the listener's onPageStarted/onPageFinished/onPageError/doUpdateVisitedHistory and hands on to the app's client. */
    private class ForwardingClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
            if (customWebViewClient != null) {
                customWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Reported even after an error on the page; the library skips onPageFinished while it
            // has an error recorded.
            if (listener != null) {
                listener.onPageFinished(url);
            }
            if (customWebViewClient != null) {
                customWebViewClient.onPageFinished(view, url);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // the framework's default implementation calls the (int, String, String) overload above
            // for the main frame, which reports to the listener
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (customWebViewClient != null) {
                customWebViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customWebViewClient != null && customWebViewClient.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (customWebViewClient != null) {
                return customWebViewClient.shouldOverrideUrlLoading(view, request);
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (customWebViewClient != null) {
                customWebViewClient.onLoadResource(view, url);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (customWebViewClient != null) {
                return customWebViewClient.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (listener != null) {
                listener.doUpdateVisitedHistory(view, url, isReload);
            }
            if (customWebViewClient != null) {
                customWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            }
        }
    }
}
