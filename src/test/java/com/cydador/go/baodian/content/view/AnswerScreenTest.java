/*
 * Drives AnswerActivity on section 0/1/1 through Robolectric, feeding input as real touch events
 * and button clicks, and reading back the status line and the answers AnswerStore keeps. open()
 * must come first in each test: it fixes the media durations, starts the activity with the Section
 * extra and idles the main looper. Results arrive after timed work, so answer() idles the looper
 * ten seconds before and after its click. saved() reloads the store from the activity on every
 * call, so it sees what the screen has just written.
 */
package com.cydador.go.baodian.content.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.go.Position;

import com.cydador.go.baodian.content.ui.AnswerActivity;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.AnswerStore;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.AnswerResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The answer screen on sub-section 1-1 of the shipped problems. */
@RunWith(RobolectricTestRunner.class)
public class AnswerScreenTest {
    private final Section section = Section.parse("0", "1", "1");
    private AnswerActivity activity;

    private void open() {
        // Every clip plays for 400 ms but the looping music, which gets none and stays silent.
        String music = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.music_problem;
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(music))
                ? null : new ShadowMediaPlayer.MediaInfo(400, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerActivity.class)
                .putExtra("Section", section);
        activity = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
        // Running the posted startup work sets the status text and the board before the first
        // assertion reads them.
        shadowOf(getMainLooper()).idle();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.status)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's down time and event time are the same instant, and x and y are relative to
        // the view. A down and an up built this way at one point read as a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Clicks the button of the shown popup with that label, after the result has come. */
    private void answer(String label) {
        // The long idle lets delayed work such as sound playback finish, so the popup holds its
        // result buttons before they are searched.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        ViewGroup popup = activity.findViewById(R.id.dialog);
        // Every child of R.id.dialog is cast to Button, so the popup must hold only buttons. A
        // label that matches none clicks nothing, and the failure then shows at the caller's
        // assertion.
        for (int i = 0; i < popup.getChildCount(); i++) {
            Button button = (Button) popup.getChildAt(i);
            if (button.getText().toString().equals(label)) {
                button.performClick();
            }
        }
        // The second idle lets the click's follow-up, such as moving to the next problem, finish
        // before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private void tapPoint(int col, int row) {
        BoardView board = activity.findViewById(R.id.boardView);
        // Asking the renderer for the point's pixel position keeps the tap on the right
        // intersection whatever size the board was laid out at.
        PointF point = board.renderer.getPixelPoint(new Position(col, row));
        tap(board, point.x, point.y);
    }

    private AnswerResult saved(int index) {
        return AnswerStore.load(activity).statusAt(section, index);
    }

    @Test
    public void moveProblemPlayedByTapsWrongThenRight() {
        open();
        // With no saved answers the screen opens on problem 1 of 5.
        assertEquals("共有 5 题，当前第 1 题。尚未通关。", status());
        // 4,1 is a wrong move here, so the popup offers 重做 and index 1 is saved as Wrong. 1,2 then
        // solves it, and 下一题 moves on to problem 2.
        tapPoint(4, 1);
        answer("重做");
        assertEquals(AnswerResult.Wrong, saved(1));
        tapPoint(1, 2);
        answer("下一题");
        assertEquals(AnswerResult.Right, saved(1));
        assertEquals("共有 5 题，当前第 2 题。尚未通关。", status());
    }

    @Test
    public void choiceAnsweredThroughItsPopupPassesTheSection() {
        // Problems 1 and 2 are saved as Right before the screen opens, so it starts on problem 3.
        AnswerStore store = AnswerStore.load(RuntimeEnvironment.getApplication());
        store.saveStatus(RuntimeEnvironment.getApplication(), section, 1, AnswerResult.Right);
        store.saveStatus(RuntimeEnvironment.getApplication(), section, 2, AnswerResult.Right);
        open();
        assertEquals("共有 5 题，当前第 3 题。尚未通关。", status());
        // Problem 3 is a choice answered through the popup's B button. The status then shows the
        // one-star pass text, and the activity sets RESULT_OK for its caller.
        answer("B");
        assertEquals(AnswerResult.Right, saved(3));
        assertEquals("共有 5 题，当前第 3 题。已一星通关。", status());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void pickerTapOpensThatProblem() {
        open();
        activity.findViewById(R.id.questionsList).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SectionSelectDialog");
        RecyclerView grid = picker.getDialog().findViewById(R.id.grid);
        // The picker's grid is measured and laid out at 480x800 by hand so that its children have
        // positions. Without this, getChildAt(1) would give nothing to tap.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        View second = grid.getChildAt(1);
        // Tapping one pixel inside the second cell must open problem 2, which the status line
        // shows.
        tap(grid, second.getX() + 1, second.getY() + 1);
        shadowOf(getMainLooper()).idle();
        assertEquals("共有 5 题，当前第 2 题。尚未通关。", status());
    }
}
