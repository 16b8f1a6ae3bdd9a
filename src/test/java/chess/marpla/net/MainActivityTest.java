package chess.marpla.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

        SoundPool soundPool = ReflectionHelpers.getField(speaker, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.capture));
    }
}
