/*
 * Robolectric tests that start MainActivity and call its three JavaScript bridges directly from
 * Java. They check the loaded page, sound playback, the shared-text hand-off, logging and a full
 * engine worker round trip. The start helper launches an activity and returns the shadow of its
 * public webView, from which each test fetches a bridge by the name the page uses. Engine replies
 * are seen only as JavaScript the WebView was asked to evaluate, so awaitEvaluated polls for them.
 */
package chess.marpla.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ShadowWebView start() {
        return shadowOf(Robolectric.setupActivity(MainActivity.class).webView);
    }

    @Test
    public void startLoadsThePageWithTheBridges() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowWebView webView = shadowOf(activity.webView);

        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        // Opening the asset throws if index.html is absent, so this covers the file behind the URL
        // and not only the URL string.
        activity.getAssets().open("index.html").close();
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("AppDevice") instanceof AppDevice);
        assertTrue(webView.getJavascriptInterface("NativeWorkerProvider") instanceof NativeWorkerProvider);
        assertTrue(webView.getJavascriptInterface("SpeakerInterface") instanceof SpeakerInterface);
    }

    @Test
    public void playCodeTwoPlaysCapture() {
        SpeakerInterface speaker = (SpeakerInterface) start().getJavascriptInterface("SpeakerInterface");

        speaker.play("2");

        // soundPool is private to SpeakerInterface, hence reflection; the shadow then shows that
        // code "2" played R.raw.capture.
        SoundPool soundPool = ReflectionHelpers.getField(speaker, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.capture));
    }

    @Test
    public void sharedTextReachesThePageOnce() {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "1. e4 e5");
        // Checks that the manifest routes a plain-text ACTION_SEND to MainActivity before the
        // activity is launched with that intent.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppDevice device = (AppDevice) shadowOf(activity.webView).getJavascriptInterface("AppDevice");
        assertEquals("1. e4 e5", device.getShared());
        // A second read gives null, so the shared text is handed out only once.
        assertNull(device.getShared());
    }

    @Test
    public void doitLogsUnderAction() {
        AppDevice device = (AppDevice) start().getJavascriptInterface("AppDevice");

        device.doit("7");

        // The expected message is the fixed prefix followed by the argument, logged under the tag
        // "action".
        assertEquals("DO IT::::::::::::::::: 7", ShadowLog.getLogsForTag("action").get(0).msg);
    }

    @Test
    public void engineWorkerAnswersThroughThePage() throws Exception {
        ShadowWebView webView = start();
        NativeWorkerProvider provider = (NativeWorkerProvider) webView.getJavascriptInterface("NativeWorkerProvider");

        String key = provider.newWorker("stockfish");
        assertNotNull(key);
        File engine = new File(RuntimeEnvironment.getApplication().getFilesDir(), "stockfish_6_arm");
        // newWorker leaves the engine binary in filesDir, and this asserts that other users cannot
        // write to it.
        assertFalse(Files.getPosixFilePermissions(engine.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        // Replies are matched by prefix only, since a line such as bestmove ends with a move that
        // varies.
        String onmessage = "window.NativeWorker.workers['" + key + "'].onmessage({\"data\":\"";
        provider.postMessage(key, "uci");
        awaitEvaluated(webView, onmessage + "uciok\"})");
        provider.postMessage(key, "position startpos moves e2e4");
        provider.postMessage(key, "go depth 5");
        awaitEvaluated(webView, onmessage + "bestmove");

        provider.terminate(key);
        assertFalse(provider.workers.containsKey(key));
    }

    private void awaitEvaluated(ShadowWebView webView, String prefix) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about ten seconds, idling the main looper so that
        // queued work runs. String.valueOf turns a null result into "null" before anything has
        // been evaluated.
        for (int i = 0; i < 200 && !String.valueOf(webView.getLastEvaluatedJavascript()).startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(webView.getLastEvaluatedJavascript()).startsWith(prefix));
    }
}
