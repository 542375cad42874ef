/*
 * Drives MainActivity, SectionActivity and StageActivity under Robolectric by clicking views. It
 * then reads what followed: the next started activity, the dialog found by tag, default shared
 * preferences, toasts, Snackbar views and grid view types. Most clicks are followed by idle, so
 * work posted to the main looper has run before the result is read.
 */
package com.cydador.go.baodian.content.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.PassLevel;
import com.cydador.go.baodian.wxapi.WXPayEntryActivity;

import util.SoundPlayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** The start screen's menu, the sub-section grid, the settings and the about dialog. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs everything queued on the main looper, such as posted clicks and committed fragment
     * transactions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent clickAndNextActivity(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only starts
        // since the last one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static DialogFragment openDialog(MainActivity main, int id, String tag) {
        main.findViewById(id).performClick();
        idle();
        // A dialog shown under another tag would give null here, and the callers' checks would
        // fail.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SectionActivity.class.getName(),
                clickAndNextActivity(main, R.id.start).getComponent().getClassName());
        assertEquals(WXPayEntryActivity.class.getName(),
                clickAndNextActivity(main, R.id.buy).getComponent().getClassName());
        assertTrue(openDialog(main, R.id.setup, "SettingDialog") instanceof SettingsDialog);

        DialogFragment about = openDialog(main, R.id.about, "AboutDialog");
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), 0);
        String text = ((TextView) about.getDialog().findViewById(R.id.about)).getText().toString();
        assertTrue(text, text.contains(main.getString(R.string.stage)));
        // The version line joins versionName and versionCode with a dot, both read from the
        // package manager.
        assertTrue(text, text.contains("版本：" + info.versionName + "." + info.versionCode));
    }

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        // Registers media info for the intro music resource; without it the shadow player would
        // not accept that data source when the start screen sets it up.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music_introduce),
                new ShadowMediaPlayer.MediaInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogFragment dialog = openDialog(main, R.id.setup, "SettingDialog");
        ((SeekBar) dialog.getDialog().findViewById(R.id.music)).setProgress(70);
        ((SeekBar) dialog.getDialog().findViewById(R.id.voice)).setProgress(20);
        ((SeekBar) dialog.getDialog().findViewById(R.id.sound)).setProgress(90);
        ((Switch) dialog.getDialog().findViewById(R.id.animate_switch)).setChecked(false);
        // The saved values are read only after the dialog is closed and the looper drained.
        dialog.getDialog().findViewById(R.id.close).performClick();
        idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The defaults 0 and true differ from the values set, so a key that was never written
        // fails the check.
        assertEquals(70, prefs.getInt("music_vol", 0));
        assertEquals(20, prefs.getInt("voice_vol", 0));
        assertEquals(90, prefs.getInt("sound_vol", 0));
        assertFalse(prefs.getBoolean("play_animation", true));

        // Reopening shows a new dialog, which must load the saved values into its controls.
        View reopened = openDialog(main, R.id.setup, "SettingDialog").getDialog().getWindow().getDecorView();
        assertEquals(70, ((SeekBar) reopened.findViewById(R.id.music)).getProgress());
        assertEquals(90, ((SeekBar) reopened.findViewById(R.id.sound)).getProgress());
        assertFalse(((Switch) reopened.findViewById(R.id.animate_switch)).isChecked());

        // The start screen's music follows the slider; at its top it plays at full volume.
        ((SeekBar) reopened.findViewById(R.id.music)).setProgress(100);
        reopened.findViewById(R.id.close).performClick();
        idle();
        // The player sits in a private static field of SoundPlayer, so reflection reads it, and
        // get takes null because the field is static.
        Field music = SoundPlayer.class.getDeclaredField("music");
        music.setAccessible(true);
        // A slider value of 100 gives a left volume of exactly 1.0.
        assertEquals(1f, shadowOf((MediaPlayer) music.get(null)).getLeftVolume(), 0f);
    }

    @Test
    public void gridShowsStatesAndHandlesTheThreeTaps() {
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class).setup().get();
        // 1-2 passed through the code's own store; the fragment's listener refreshes the grid.
        Section.parse("0", "1", "2").setStatus(activity, PassLevel.PassMiddle);
        // Lets the status listener's refresh run before the grid is read.
        idle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // View types are PassLevel ordinals, so each type shows a cell's state. Position 0 is 1-1
        // Open, 1 is 1-2 PassMiddle, 2 is 1-3 Forbid, and 4 is 2-1 Lock.
        assertEquals(PassLevel.Open.ordinal(), adapter.getItemViewType(0));
        assertEquals(PassLevel.PassMiddle.ordinal(), adapter.getItemViewType(1));
        assertEquals(PassLevel.Forbid.ordinal(), adapter.getItemViewType(2));
        assertEquals(PassLevel.Lock.ordinal(), adapter.getItemViewType(4));
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.subsection).getVisibility());
        // The sub-section label shows on an open cell and is gone on a locked one.
        assertEquals(View.GONE, cell(grid, 4).findViewById(R.id.subsection).getVisibility());

        // Forbidden: a toast, nothing opens.
        cell(grid, 2).findViewById(R.id.subsection_img).performClick();
        // The forbidden tap is checked without idle: the toast is already shown and no activity
        // has started.
        assertEquals(activity.getString(R.string.last_section_not_passed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Locked: a Snackbar whose action starts login and the purchase screen.
        cell(grid, 4).findViewById(R.id.subsection_img).performClick();
        idle();
        // The Snackbar's views hang under the window's decor view, so they are found there by the
        // support design ids.
        View bar = activity.getWindow().getDecorView();
        TextView hint = bar.findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(hint);
        assertEquals(activity.getString(R.string.not_bought_hint), hint.getText().toString());
        // Only the purchase screen's start is checked here.
        bar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(WXPayEntryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Open: the answer screen for 1-2, remembered as the last one.
        cell(grid, 1).findViewById(R.id.subsection_img).performClick();
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        // The intent carries the Section as a parcelable extra equal to 1-2.
        assertEquals(Section.parse("0", "1", "2"), answer.getParcelableExtra("Section"));
        // The grid position 1 is stored under this key; the default -1 would show that nothing was
        // saved.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("0Stage0LastSection", -1));
    }

    @Test
    public void stageListShowsTrialBannerAndOpensItsGrid() {
        StageActivity activity = Robolectric.buildActivity(StageActivity.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // One row for each entry of the stage_series_tag array.
        assertEquals(activity.getResources().getStringArray(R.array.stage_series_tag).length,
                list.getAdapter().getItemCount());
        assertEquals("试用", ((TextView) cell(list, 0).findViewById(R.id.trial)).getText().toString());
        cell(list, 0).findViewById(R.id.stage_icon).performClick();
        assertEquals(activity.getString(R.string.not_bought), ShadowToast.getTextOfLatestToast());
        // Even with the not-bought toast, the tap starts an activity with Stage 1; the default 0
        // would mean the extra was missing.
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("Stage", 0));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has not been laid out, so
     * the tests use only positions already on screen, or get a NullPointerException.
     */
    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
