/*
 * Loads seven sound clips into a SoundPool when constructed, and lets page script play one of them
 * by passing a code string from "0" to "6".
 */
package chess.marpla.net;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

public class SpeakerInterface {
    private SoundPool soundPool;
    /**
     * Maps the code strings sent by script to SoundPool sample IDs.
     */
    private HashMap<String, Integer> soundPoolMap;
    private Context context;

    public SpeakerInterface(Context context) {
        soundPoolMap = new HashMap<String, Integer>();

        setContext(context);
        // Allows up to 5 sounds at once on the music stream; the last argument is SoundPool's
        // sample-rate quality setting.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);

        // load returns a sample ID at once while the clip is decoded in the background.
        Integer sStart = soundPool.load(context, R.raw.start, 1);
        Integer sMove = soundPool.load(context, R.raw.move, 1);
        Integer sCapture = soundPool.load(context, R.raw.capture, 1);
        Integer sWrong = soundPool.load(context, R.raw.wrong, 1);
        Integer sCastle = soundPool.load(context, R.raw.castle, 1);
        Integer sClick = soundPool.load(context, R.raw.click, 1);
        Integer sCheck = soundPool.load(context, R.raw.check, 1);

        // Script picks a sound by these keys; for example "2" plays the capture clip.
        soundPoolMap.put("0", sStart);
        soundPoolMap.put("1", sMove);
        soundPoolMap.put("2", sCapture);
        soundPoolMap.put("3", sWrong);
        soundPoolMap.put("4", sCastle);
        soundPoolMap.put("5", sClick);
        soundPoolMap.put("6", sCheck);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void play(String imode) {
        float volume;
        Integer id;

        // imode must be one of the keys "0" to "6" put in the map by the constructor.
        id = soundPoolMap.get(imode);

        volume = 1.0f;
        // Plays at full volume on both channels with priority 1, no looping (0) and normal rate
        // 1.0.
        soundPool.play(id,volume, volume, 1, 0, 1.0f);
    }
}
