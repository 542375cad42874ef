/*
 * Plays all of the app's sound from static state shared across screens. init must run first; it
 * stores the application context and creates the stone sound, which playMoveSound needs. start,
 * pause, resume and stop control one music player that loops for the current page. play creates a
 * new voice player for each sentence; setOnCompletionListener, called after play, is told when
 * that clip ends. release frees every player. Volumes are read from the default preferences each
 * time a sound starts, so changed settings take effect on the next start or play.
 */
package util;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cydador.go.baodian.jichu.R;

import java.util.Arrays;

/**
 * The app's sound: background music for each page, a voice clip for each feedback sentence and
 * the sound of a stone. The sentences are R.array.voice_texts, their clips R.array.voice_clips in
 * the same order. Volumes come from the settings music_vol, voice_vol and sound_vol (0..100).
 */
public class SoundPlayer {
    /**
     * The application context is kept rather than an activity, so the static field does not hold a
     * screen alive.
     */
    private static Context context;
    private static MediaPlayer music;
    private static PageType musicPage;
    private static MediaPlayer voice;
    private static MediaPlayer.OnCompletionListener completionListener;
    private static MediaPlayer effect;

    public static void init(Context c) {
        context = c.getApplicationContext();
        if (effect == null) {
            effect = create(R.raw.move);
        }
    }

    /** Plays the music of page, looping; the music of another page is dropped. */
    public static void start(Context c, PageType page) {
        context = c.getApplicationContext();
        // Starting the page that is already loaded just resumes its player; a different page
        // releases the old player first.
        if (music == null || musicPage != page) {
            releaseMusic();
            music = create(page.music);
            musicPage = page;
            if (music != null) {
                music.setLooping(true);
            }
        }
        if (music != null) {
            setVolume(volume(R.string.music_vol));
            music.start();
        }
    }

    public static void pause() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public static void resume() {
        if (music != null && !music.isPlaying()) {
            music.start();
        }
    }

    public static void stop() {
        if (music != null) {
            music.stop();
        }
        if (voice != null) {
            voice.stop();
        }
    }

    public static void release() {
        releaseMusic();
        releaseVoice();
        completionListener = null;
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    /** The music volume, 0..1. */
    public static void setVolume(float volume) {
        if (music != null) {
            music.setVolume(volume, volume);
        }
    }

    /** Speaks the clip of a feedback sentence, in place of any clip still playing. */
    public static void play(Context c, String text) {
        context = c.getApplicationContext();
        // Any clip still playing is released, and its pending listener cleared, so the listener of
        // an earlier sentence is never told about this one.
        releaseVoice();
        completionListener = null;
        String[] texts = context.getResources().getStringArray(R.array.voice_texts);
        int index = Arrays.asList(texts).indexOf(text);
        if (index >= 0) {
            TypedArray clips = context.getResources().obtainTypedArray(R.array.voice_clips);
            // A sentence not found in voice_texts, or a clip id of 0, leaves voice null, so no
            // sound is played.
            voice = create(clips.getResourceId(index, 0));
            clips.recycle();
        }
        if (voice != null) {
            float volume = volume(R.string.voice_vol);
            voice.setVolume(volume, volume);
            voice.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The listener is taken and cleared before the player is released, so it runs
                    // once and the voice field is null by then.
                    MediaPlayer.OnCompletionListener listener = completionListener;
                    completionListener = null;
                    releaseVoice();
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            voice.start();
        }
    }

    /**
     * Told once when the clip of the last play ends; when that sentence has no clip, right after
     * the caller's turn.
     */
    public static void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        if (voice != null) {
            completionListener = listener;
        } else {
            // With no clip the listener is posted to the main looper, so it runs only after the
            // current code returns, and it receives a null player.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompletion(null);
                }
            });
        }
    }

    public static void playMoveSound() {
        if (effect != null) {
            float volume = volume(R.string.sound_vol);
            effect.setVolume(volume, volume);
            // Seeking to 0 restarts the stone sound, so quick moves each play from the start
            // instead of being ignored while it plays.
            effect.seekTo(0);
            effect.start();
        }
    }

    /** A setting of 0..100 mapped onto the log curve that MainActivity uses for the music. */
    private static float volume(int key) {
        int value = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(key), 50);
        // The default 50 gives 1 - ln 50 / ln 100 ≈ 0.15. A setting of 0 gives 0, and 99 or 100
        // give 1, since max(1, ...) keeps the log argument at least 1.
        return (float) (1.0 - Math.log(Math.max(1, 100 - value)) / Math.log(100.0));
    }

    private static MediaPlayer create(int clip) {
        // Resource id 0 means no clip, since getResourceId returns its default 0 for a missing
        // entry.
        return clip == 0 ? null : MediaPlayer.create(context, clip);
    }

    private static void releaseMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
        // The page is cleared with its player, so the next start always creates a player.
        musicPage = null;
    }

    private static void releaseVoice() {
        if (voice != null) {
            voice.release();
            voice = null;
        }
    }
}
