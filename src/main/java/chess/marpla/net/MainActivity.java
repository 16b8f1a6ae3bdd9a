package chess.marpla.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The start: a WebView whose page calls the three bridges, registered under their class names.
 */
public class MainActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);

        // Text that another app shares to this one waits in AppDevice until the page reads it.
        AppDevice appDevice = new AppDevice(webView, this);
        appDevice.setShared(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        webView.addJavascriptInterface(appDevice, "AppDevice");
        webView.addJavascriptInterface(new NativeWorkerProvider(webView, this), "NativeWorkerProvider");
        webView.addJavascriptInterface(new SpeakerInterface(this), "SpeakerInterface");

        webView.loadUrl("file:///android_asset/index.html");
        setContentView(webView);
    }
}
