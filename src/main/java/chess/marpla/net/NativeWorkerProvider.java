/*
 * Gives page script a registry of engine workers, each a StockfishWorker thread stored under a
 * generated key. Script calls newWorker to get a key, then postMessage with that key to send
 * command lines, and terminate to drop and shut down the worker. Engine output goes back to the
 * page from the worker thread itself, not through this class.
 */
package chess.marpla.net;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

public class NativeWorkerProvider {
    /**
     * Static counter shared by all providers, so keys stay distinct within the process: W0, then
     * W1, and so on.
     */
    private static int workerId = 0;

    public HashMap<String, StockfishWorker> workers = new HashMap<String, StockfishWorker>();
    public Context context;
    public WebView webView;

    public NativeWorkerProvider(WebView webView, Context context) {
        this.context = context;
        this.webView = webView;
    }

    @JavascriptInterface
    public String newWorker(String sfname) {
        String key = null;

        // If building or starting the worker fails, the error is logged and script gets null; the
        // counter has already advanced.
        try {
            String _key = "W" + (workerId++);
            StockfishWorker stockfishWorker = new StockfishWorker(this, _key);
            workers.put(_key, stockfishWorker);
            stockfishWorker.start();
            key = _key;
        } catch (Exception e) {
            Log.e("Console", e.getMessage());
        }

        return key;
    }

    @JavascriptInterface
    public void postMessage(String _key, String message) throws Exception {
        // The key must be one returned by newWorker and not yet terminated.
        StockfishWorker stockfishWorker = workers.get(_key);
        stockfishWorker.postMessage(message);
    }

    @JavascriptInterface
    public void terminate(String _key) {
        StockfishWorker stockfishWorker = workers.get(_key);
        // Removed before shutdown so later calls with this key no longer find the worker.
        workers.remove(_key);
        stockfishWorker.terminate();
    }
}
