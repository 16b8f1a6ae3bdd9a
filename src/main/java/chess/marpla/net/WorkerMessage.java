/*
 * Delivers one engine output line to page script on the UI thread by calling the onmessage handler
 * of the worker stored under the key, passing an object whose data field holds the line.
 */
package chess.marpla.net;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

public class WorkerMessage implements Runnable {
    private WebView webView;
    private String message;
    private String key;

    public WorkerMessage(WebView webView, String message, String key) {
        this.webView = webView;
        this.message = message;
        this.key = key;
    }

    @Override
    public void run() {
        try {
            // JSONObject quotes and escapes the line, so it is inserted as a valid object literal,
            // for example {"data":"bestmove e2e4"}.
            JSONObject messageObject = new JSONObject();
            messageObject.put("data", message);

            webView.evaluateJavascript("window.NativeWorker.workers['" + key + "'].onmessage(" + messageObject + ")", null);
        } catch (Exception e) {
            Log.e("Console", e.getMessage());
        }
    }
}
