/*
 * Holds one string that native code sets and page script reads through the WebView JavaScript
 * bridge; each read clears it, so a value is handed over once.
 */
package chess.marpla.net;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class AppDevice {
    private String shared;
    public Context context;
    public WebView webView;
    private static int workerId = 0;

    public AppDevice(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @JavascriptInterface
    public String getShared() {
        String v = shared;
        shared = null;
        return v;
    }

    public void setShared(String value) {
        shared = value;
    }

    @JavascriptInterface
    public void doit(String rnd) {
        Log.e("action", "DO IT::::::::::::::::: " + rnd);
    }
}
