/*
 * Runs one section's problems on a Go board. A ProblemController loads a problem by index and
 * reports back through the TaskCallback methods, and the board is scaled and focused on the region
 * the problem uses. Reports are appended to the question text, choice and yes/no problems get
 * button popups, and board taps go to move-based problems. Each answer reaches onFinished, which
 * plays a sound and may animate an emotion view. showResult then saves Right or Wrong and offers
 * buttons that call showQuestion with the index moved by -1, 0 or 1. At most one popup is kept,
 * found through the R.id.dialog id.
 */
package com.cydador.go.baodian.content.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import app.go.Game;
import app.go.GameNode;
import app.go.Position;

import app.puzzle.ChoiceProblem;
import app.puzzle.Completion;
import app.puzzle.MoveListener;
import app.puzzle.Task;
import app.puzzle.TaskCallback;

import util.QuestionActions;

import app.common.Direction;
import app.state.Progress;

import util.SoundPlayer;

import com.cydador.go.baodian.content.controller.ProblemController;
import com.cydador.go.baodian.content.view.BoardView;
import com.cydador.go.baodian.content.view.ChoicePopup;
import com.cydador.go.baodian.content.view.RotateView;
import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.AnswerStore;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.AnswerResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AnswerFragment extends Fragment implements View.OnClickListener, TaskCallback {
    /**
     * Loaded in onCreate; it stores each answer's result and gives the index to resume at.
     */
    private AnswerStore recordStore;
    /**
     * Set by setSection, which onCreate calls before the view is built.
     */
    @Nullable
    private ProblemController controller;

    private ViewGroup rootLayout;
    private TextView questionsButton;
    private RelativeLayout titleLayout;
    private TextView questionView;
    private TextView statusView;
    private BoardView boardView;
    /**
     * Read from the play_animation preference, default true; it decides whether onFinished runs
     * the emotion animation.
     */
    private boolean animationEnabled;

    public static AnswerFragment newInstance(Section section) {
        AnswerFragment fragment = new AnswerFragment();

        Bundle args = new Bundle();
        // The section travels as a Parcelable argument and is read back under the same "Section"
        // key in onCreate.
        args.putParcelable("Section", section);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pauses SoundPlayer while the fragment is not in front; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        SoundPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundPlayer.resume();
    }

    @Override
    public void onDestroy() {
        // Playback is stopped and released before super.onDestroy, as the last SoundPlayer call of
        // this fragment.
        SoundPlayer.stop();
        SoundPlayer.release();
        super.onDestroy();
    }

    /**
     * Replaces the controller only; the board changes when showQuestion or onCreateView loads a
     * problem.
     */
    public void setSection(Section section) {
        controller = new ProblemController(getActivity(), section, this);
    }

    /**
     * Returns true only when the controller yields a problem that has a game. Otherwise the board
     * keeps what it showed, though any open popup has already been removed.
     */
    public boolean showQuestion(int index) {
        boolean result = false;

        View popup = rootLayout.findViewById(R.id.dialog);
        if (popup != null) {
            rootLayout.removeView(popup);
        }

        if (controller != null) {
            Task problem = controller.loadProblem(index);
            if (problem != null) {
                Game game = problem.game;
                if (game != null) {
                    // Touch comes back after onFinished turned it off, and clicks stay off unless
                    // the problem accepts moves.
                    boardView.setTouchable(true);
                    boardView.setIsCanClick(false);
                    // The scale field holds the zoom showBoard last applied, so the game is
                    // rescaled only when this problem's frame needs a different zoom. showBoard
                    // then stores the new value.
                    if (computeScale(game) != scale) {
                        boardView.setScaledGame(game, computeScale(game));
                    } else {
                        boardView.setGame(game);
                    }
                    showBoard(boardView, game);
                    // Text is cleared before setup() so text appended from here on belongs to this
                    // problem.
                    questionView.setText("");
                    questionView.scrollTo(0, 0);
                    if(problem instanceof ChoiceProblem) {
                        ((ChoiceProblem) problem).setup();
                    }
                    // Only move-based problems get board taps routed to onClick.
                    if (problem instanceof MoveListener) {
                        boardView.setIsCanClick(true);
                        boardView.setOnClickListener(this);
                    }
                    boardView.refresh();
                    updateStatus();
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Section section = args.getParcelable("Section");
        setSection(section);
        // The volume keys control the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SoundPlayer.init(getActivity());
        super.onCreate(savedInstanceState);
        recordStore = AnswerStore.load(getActivity());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference key is a string resource; a missing value counts as on.
        animationEnabled = preferences.getBoolean(getResources().getString(R.string.play_animation),true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer, container, false);

        rootLayout = view.findViewById(R.id.root_fragment);

        questionsButton = view.findViewById(R.id.questionsList);
        questionsButton.setText("题目列表");
        questionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list button hands the current section to the host, which implements
                // OnSelectListener.
                if (listener != null && controller != null) {
                    listener.onSectionSelected(controller.section);
                }
            }
        });

        titleLayout = view.findViewById(R.id.title_linear);

        questionView = view.findViewById(R.id.question);
        questionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        statusView = view.findViewById(R.id.status);

        RotateView quitButton = view.findViewById(R.id.quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }

        });

        boardView = view.findViewById(R.id.boardView);

        if (controller != null) {
            // nextIndex picks the problem to resume at. When it returns -1, an empty board is
            // shown and the host is asked for the section list instead.
            int answerIndex = recordStore.nextIndex(getResources(), controller.section);
            if (answerIndex != -1) {
                Task problem = controller.loadProblem(answerIndex);
                if (problem != null) {
                    Game game = problem.game;
                    if(game != null) {
                        // On first load the game is always scaled; showBoard below then records
                        // that zoom for showQuestion to compare against.
                        boardView.setScaledGame(game, computeScale(game));
                        if (problem instanceof ChoiceProblem) {
                            ((ChoiceProblem) problem).setup();
                        }
                        if (problem instanceof MoveListener) {
                            boardView.setIsCanClick(true);
                            boardView.setOnClickListener(this);
                        }
                        showBoard(boardView, game);
                    }
                }
                updateStatus();
            }
            else {
                Game emptyGame = new Game();
                emptyGame.init();
                boardView.resetGame(emptyGame);
                if (listener != null) {
                    listener.onSectionSelected(controller.section);
                }
            }
        }

        return view;
    }

    /**
     * Starts at 1 and changes only in showBoard.
     */
    float scale = 1f;
    /**
     * Only a PRESENT frame changes the zoom, which is board size divided by frame size. A 19-line
     * board with a 9-wide frame zooms by 19/9, about 2.11, and is focused on the frame's corner.
     * Any other flag leaves both the zoom and the focus as they were.
     */
    private void showBoard(BoardView boardView, Game game) {
        Game.Region region = game.computeFrame();
        switch (region.getFlag()) {
            case Game.Region.PRESENT:
                scale = 1f * game.getBoard().getSize() / region.size;
                boardView.focus(region.corner.toPoint(), scale);
                break;
        }
    }

    /**
     * Uses the same arithmetic as showBoard without touching the view or the stored zoom; frames
     * that are not PRESENT give 1.
     */
    private float computeScale(Game game) {
        float scale = 1f;
        Game.Region region = game.computeFrame();
        switch (region.getFlag()) {
            case Game.Region.PRESENT:
                scale = 1f * game.getBoard().getSize() / region.size;
                break;
        }
        return scale;
    }

    private void updateStatus() {
        if (controller != null) {
            String text = "共有 " + controller.getProblemCount()
                    + " 题，当前第 " + controller.getIndex() + " 题。";
            // The suffix follows the section's stored pass level: one, two or three stars, and
            // "not passed" for any other status.
            switch (controller.section.resolveStatus(getActivity())) {
                case PassLow:
                    text += "已一星通关。";
                    break;
                case PassMiddle:
                    text += "已两星通关。";
                    break;
                case PassHigh:
                    text += "已三星通关。";
                    break;
                default:
                    text += "尚未通关。";
            }
            statusView.setText(text);
        }
    }

    /**
     * Board taps go only to move-based problems whose game has not reached Progress.Finished, so
     * taps after the end do nothing.
     */
    @Override
    public void onClick(View v) {
        if (controller != null) {
            Task problem = controller.currentProblem;
            if (problem != null) {
                if(problem instanceof MoveListener) {
                    if(problem.game.progress != Progress.Finished) {
                        QuestionActions.onBoardClick((MoveListener) problem);
                    }
                }
            }
        }
    }

    @Override
    public void onReport(String question, @Nullable Task problem, @Nullable Completion completion) {
        // Null text is skipped; other text is trimmed and appended.
        if (question != null) {
            appendText(question.trim());
        }

        // The completion runs 1300 ms later through a Handler on the calling thread's looper, and
        // the board is then redrawn to show its effect.
        if (completion != null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    completion.onComplete();
                    boardView.refresh();
                }
            }, 1300);
        }
    }

    /**
     * The first line is set with no separator. Later lines are joined with a newline and trigger a
     * scroll so the newest line stays in view.
     */
    private void appendText(String text) {
        String info = questionView.getText().toString();
        if (info.length() == 0) {
            questionView.setText(text);
        }
        else {
            info += "\n" + text;
            questionView.setText(info);
            scrollToBottom();
        }
    }

    private void scrollToBottom() {
        final TextView view = questionView;
        // Posted so the height and line count are read after the new text has been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
                int lineHeight = view.getLineHeight();
                int lines = view.getLineCount();
                // The content height is estimated as lines times line height. With 10 lines of 40
                // px against a 300 px inner height and scrollY 20, diff is 100 - 20 = 80, so the
                // scroll ends at 100.
                int contentHeight = lines * lineHeight;
                if (contentHeight > viewHeight) {
                    int startY = view.getScrollY();
                    int diff = (contentHeight - viewHeight) - startY;
                    Scroller scroller = new Scroller(view.getContext());
                    scroller.startScroll(0, startY, 0,  diff);
                    // The TextView drives this Scroller from computeScroll, which starts it here.
                    view.setScroller(scroller);
                    view.computeScroll();
                }
            }
        });
    }

    /**
     * Offers 是 and 否: 是 is correct when the stored result is Y, and 否 when it is N.
     */
    @Override
    public void onMessage(String message) {
        final ChoicePopup popup = new ChoicePopup(getActivity(), null, Arrays.asList("是", "否"));
        popup.setId(R.id.dialog);
        popup.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored result is upper-cased first, so a lower-case y or n matches as well.
                String expected = controller.currentProblem.game.getProblemInfo().result.toUpperCase();
                String actual = ((Button)v).getText().toString();
                boolean correctAnswer = ("Y".equals(expected) && "是".equals(actual))
                        || ("N".equals(expected) && actual.equals("否"));
                rootLayout.removeView(popup);
                onFinished(correctAnswer);
            }
        });

        showPopup(popup);
    }

    /**
     * Each choice is shown on its own line under the question.
     */
    @Override
    public void onChoices(ArrayList<String> choices) {
        for (String choice : choices) {
            questionView.append("\n" + choice);
        }

        ArrayList<String> options = new ArrayList<>();
        options.add("A");
        options.add("B");
        // The buttons are A and B, plus C only when exactly three choices arrive.
        if (choices.size() == 3) {
            options.add("C");
        }

        final ChoicePopup popup = new ChoicePopup(getActivity(), null, options);
        popup.setId(R.id.dialog);
        popup.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first character of the button label, upper-cased, is compared with the
                // stored result without changing its case.
                String answer = ((Button)v).getText().toString().trim()
                        .substring(0, 1).toUpperCase();

                rootLayout.removeView(popup);
                onFinished(answer.equals(
                        controller.currentProblem.game.getProblemInfo().result
                ));
            }
        });
        showPopup(popup);
    }

    /**
     * Removes any popup still shown, then places the new one on the right side of the root layout.
     */
    private void showPopup(final ChoicePopup popup) {
        View foundPopup = rootLayout.findViewById(R.id.dialog);
        if (foundPopup != null) {
            rootLayout.removeView(foundPopup);
        }

        // If any of these is still 0, layout hasn't happened yet. Placement waits one post so real
        // sizes are used; the post goes through the layout, since a view not yet attached (the
        // popup) runs its posts only once it is attached.
        if (titleLayout.getHeight() == 0
                || questionView.getY() == 0
                || questionView.getHeight() == 0) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The popup's bottom lines up with the bottom of the question text but never
                    // sits above the title bar. With a title 120 high, question text at y 120 and
                    // 400 high, and a popup 200 high, the margin is max(120, 320) = 320.
                    int marginTop = Math.max(
                            titleLayout.getHeight(),
                            (int)(questionView.getY() + questionView.getHeight() - popup.getLayoutParams().height)
                    );
                    popup.show(rootLayout, Direction.Right, marginTop);
                }
            });
        }
        else {
            int marginTop = Math.max(
                    titleLayout.getHeight(),
                    (int)(questionView.getY() + questionView.getHeight() - popup.getLayoutParams().height)
            );
            popup.show(rootLayout, Direction.Right, marginTop);
        }
    }

    /**
     * Board touch and the list button stay off until showResult re-enables the button;
     * showQuestion turns touch back on.
     */
    @Override
    public void onFinished(final boolean correctAnswer) {
        boardView.setTouchable(false);
        questionsButton.setEnabled(false);
        final ProblemController theController = controller;
        if (theController != null) {
            // The controller builds the emotion view for a right or wrong answer together with its
            // text.
            final Map.Entry<View, String> emotionEntry = theController.createEmotionView(correctAnswer, rootLayout);
            // The emotion text is appended to the question text and also passed to SoundPlayer.play.
            questionView.setText(questionView.getText() + "\n" + emotionEntry.getValue());

            if (!animationEnabled) {
                SoundPlayer.play(getActivity(), emotionEntry.getValue());
                // Without animation the result popup appears at once while the sound plays.
                showResult(correctAnswer);
            }
            else {
                // [0]: sound finished, [1]: animation finished; the result shows once both are done
                final boolean[] finishedFlags = new boolean[] {false, false};
                SoundPlayer.play(getActivity(), emotionEntry.getValue());
                // The sound side shows the result only if the fragment is still resumed and the
                // animation has already ended.
                SoundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        finishedFlags[0] = true;
                        if (isResumed() && finishedFlags[1]) {
                            showResult(correctAnswer);
                        }
                    }
                });

                final View emotionView = emotionEntry.getKey();
                int emotionWidth = emotionView.getLayoutParams().width;
                int emotionHeight = emotionView.getLayoutParams().height;

                AnimationSet setAnim = new AnimationSet(true);
                setAnim.setInterpolator(new LinearInterpolator());
                DisplayMetrics dm = getResources().getDisplayMetrics();
                // Slides in from the right edge to the middle over 1200 ms at a fixed vertical
                // offset. On a screen 1080 px wide with a view 200 px wide, x goes from 1080 to
                // 440.
                TranslateAnimation move = new TranslateAnimation(
                        dm.widthPixels,
                        (dm.widthPixels - emotionWidth) / 2f,
                        (dm.heightPixels - emotionHeight) / 2f,
                        (dm.heightPixels - emotionHeight) / 2f
                );
                move.setDuration(1200);
                setAnim.addAnimation(move);

                // Holds still until 2000 ms, then shifts left by half the screen width plus half
                // the view width over 1200 ms. With the same numbers, -640 takes x from 440 to
                // -200, just off the left edge, ending at 3200 ms.
                move = new TranslateAnimation(
                        0,
                        (dm.widthPixels + emotionWidth) / (- 2f),
                        0, 0
                );
                move.setDuration(1200);
                move.setStartOffset(2000);
                setAnim.addAnimation(move);

                Animation.AnimationListener animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted rather than done inside the animation callback, so the
                        // view tree is not changed while the animation is handled.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                rootLayout.removeViewInLayout(emotionView);
                            }
                        });
                        // The result shows here if the sound finished first; otherwise the
                        // completion listener shows it.
                        finishedFlags[1] = true;
                        if (finishedFlags[0]) {
                            showResult(correctAnswer);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                };
                setAnim.setAnimationListener(animListener);
                emotionView.startAnimation(setAnim);

                rootLayout.addView(emotionView);
            }
        }
    }

    /**
     * Runs once per answer: after both sound and animation, or at once when animation is off.
     */
    void showResult(boolean correctAnswer) {
        final ProblemController theController = controller;
        if (theController != null) {
            questionsButton.setEnabled(true);
            if (correctAnswer) {
                recordStore.saveStatus(
                        getActivity(),
                        theController.section, theController.getIndex(), AnswerResult.Right
                );
                // When updatePassLevel reports a change, the host activity's result becomes
                // RESULT_OK for whoever started it for a result.
                if (theController.updatePassLevel()) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
            } else {
                recordStore.saveStatus(
                        getActivity(),
                        theController.section, theController.getIndex(), AnswerResult.Wrong
                );
            }

            updateStatus();

            String[] options;
            // The first problem gets no 上一题 button and the last gets no 下一题, keeping the offset
            // inside the section.
            if (theController.isFirst()) {
                options = new String[] { "重做", "下一题" };
            } else if (theController.isLast()) {
                options = new String[] { "上一题", "重做" };
            } else {
                options = new String[]{"上一题", "重做", "下一题"};
            }

            final ChoicePopup popup = new ChoicePopup(getActivity(), null, Arrays.asList(options));
            popup.setId(R.id.dialog);

            popup.setAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int offset = 0;
                    // 重做 keeps the index, 上一题 subtracts one, and 下一题 adds one; any other label
                    // acts like 重做.
                    switch (((Button) v).getText().toString()) {
                        case "重做":
                            offset = 0;
                            break;
                        case "上一题":
                            offset = -1;
                            break;
                        case "下一题":
                            offset = 1;
                            break;
                    }
                    rootLayout.removeView(popup);
                    showQuestion(controller.getIndex() + offset);
                }
            });

            showPopup(popup);
        }
    }

    @Override
    public void onPoint(Position position, PointF point ) {
        // Passes a point mark from the problem on to the board view.
        boardView.markPoint(position, point);
    }

    @Override
    public void onDone() {
        // Called after each reply move is played.
        SoundPlayer.playMoveSound();
    }

    @Override
    public void onReset() {
        if (controller != null) {
            final Task problem = controller.currentProblem;
            if (problem != null) {
                if ((problem.game != null)){
                    final Game game = problem.game;
                    // The reply node is chosen now, before the 500 ms delay, and played when the
                    // delay ends.
                    final GameNode node = problem.pickNextPiece();
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            game.goTo(node);
                            onDone();
                            // After 500 ms, play goes to the chosen reply. With no next node, the
                            // reply is marked GLAD and the problem fails.
                            // A terminal correct next node is cut off and the problem succeeds.
                            // Otherwise the node's comment is reported.
                            if (game.currentNode().firstChild() == null) {
                                game.currentNode().addMark("GLAD", node.position());
                                problem.complete(false);
                            } else if (game.currentNode().firstChild().isTerminal()
                                    && game.currentNode().firstChild().result().isCorrect()) {
                                game.truncate();
                                assert game.currentNode().firstChild() == null;
                                problem.complete(true);
                            } else if (game.currentNode().hasComment()) {
                                onReport(game.currentNode().comment, null, null);
                            }

                            boardView.refresh();
                        }

                    }, 500);
                }
            }
        }
    }

    private OnSelectListener listener;
    /**
     * Older platforms attach with an Activity. The cast makes a host without OnSelectListener fail
     * at attach with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSelectListener) activity;
        }
        catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement onSelectListener");
        }
    }

    /**
     * The Context variant, used from API 23, makes the same check.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = (OnSelectListener) activity;
        }
        catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement onSelectListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that list requests after detach are dropped by the null checks.
        listener = null;
    }

    /**
     * Implemented by the host to show a section's problem list.
     */
    public interface OnSelectListener {
        public void onSectionSelected(Section section);
    }
}
