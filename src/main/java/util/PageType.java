/*
 * Pairs each screen that has background music with its raw music resource.
 */
package util;

import com.cydador.go.baodian.jichu.R;

/**
 * The screens that have their own background music (see SoundPlayer.start).
 */
public enum PageType {
    Introduce(R.raw.music_introduce),
    Problem(R.raw.music_problem);

    /**
     * Package-private so SoundPlayer.start can read the clip of the page it starts.
     */
    final int music;

    PageType(int music) {
        this.music = music;
    }
}
