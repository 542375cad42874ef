/*
 * Steps through the problems of one Section and tracks the current 1-based position, turning each
 * problem's game into a Task. After answers are stored, it grades the section and unlocks the next
 * one, comparing AnswerStore's right-answer count against two fractions of the problem count. It
 * also builds the feedback view shown after an answer: a looping face animation and a text image,
 * both chosen at random, loaded from assets and scaled to the screen.
 */
package com.cydador.go.baodian.content.controller;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.widget.ResourceBitmapDrawable;

import app.go.Game;
import app.go.GameBase;

import sgf.ProblemFactory;

import app.puzzle.Task;
import app.puzzle.TaskCallback;

import util.BitmapLoader;

import com.cydador.go.baodian.jichu.R;
import com.cydador.go.baodian.model.AnswerStore;
import com.cydador.go.baodian.model.Section;
import com.cydador.go.baodian.model.struct.PassLevel;

import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class ProblemController {
    /**
     * These are fractions of right answers: lowThreshold sets the unlock bar and PassLow,
     * middleThreshold sets PassMiddle, and all right gives PassHigh.
     */
    static double lowThreshold = 0.6;
    static double middleThreshold = 0.8;

    @Nullable
    public Task currentProblem;
    private ArrayList<String> problemIds;
    /**
     * The 1-based position of the loaded problem, which stays 0 until the first successful load.
     */
    private int index;

    private Context context;
    public Section section;

    public int getIndex() {
        return index;
    }

    public int getProblemCount() {
        return problemIds.size();
    }

    public boolean isFirst() {
        // While index is 0 and the list is nonempty, both isFirst and isLast are false, so
        // hasPrevious and hasNext report true before anything is loaded.
        return index == 1;
    }

    public boolean isLast() {
        return index == problemIds.size();
    }

    public boolean hasPrevious() {
        return !isFirst();
    }

    public boolean hasNext() {
        return !isLast();
    }

    @Nullable
    public Task loadProblem(int index) {
        // An out-of-range index returns null and leaves index and currentProblem untouched.
        if (index < 1 || index > problemIds.size()) {
            return null;
        }

        GameBase game = ProblemFactory.getGame(problemIds.get(index - 1));
        if (game != null) {
            // index moves only when the game loads. A null game clears currentProblem but keeps
            // the old index.
            this.index = index;
            ((Game) game).chooseShowMode();

            currentProblem = Task.create((Game) game);
            if (currentProblem != null) {
                // Every new Task gets the same listener, so callbacks keep reaching the caller
                // after navigation.
                currentProblem.listener = listener;
            }
        } else {
            currentProblem = null;
        }

        return currentProblem;
    }

    @Nullable
    public Task openPrevious() {
        // At the first problem this asks for 0, which returns null without changing state.
        return loadProblem(index - 1);
    }

    @Nullable
    public Task openNext() {
        return loadProblem(index + 1);
    }

    @Nullable
    public Task openFirst() {
        return loadProblem(1);
    }

    @Nullable
    public Task openLast() {
        return loadProblem(problemIds.size());
    }

    public boolean isUnlocked() {
        // Unlocked once right answers reach requiredPasses; countRight is reread from AnswerStore
        // on each call.
        return AnswerStore.load(context).countRight(section) >= requiredPasses;
    }

    /**
     * Fixed at construction. For example, 7 problems give ceil(7 × 0.6) = ceil(4.2) = 5.
     */
    int requiredPasses;

    final TaskCallback listener;

    public ProblemController(Context context, Section section, TaskCallback listener) {
        this.context = context;
        this.section = section;
        this.listener = listener;
        // The problem list is read once here, so every navigation method works on this snapshot.
        this.problemIds = section.readProblems(context);
        this.index = 0;

        this.requiredPasses = (int) Math.ceil(problemIds.size() * lowThreshold);
    }

    public boolean updatePassLevel() {
        // Below the unlock bar nothing is written, neither for this section nor for the next.
        if (!isUnlocked()) {
            return false;
        }
        PassLevel level;
        AnswerStore store = AnswerStore.load(context);
        // For example, 8 right out of 10 gives 0.8, which meets middleThreshold and yields
        // PassMiddle, while 7 out of 10 gives PassLow.
        double percentage = (double)store.countRight(section) / getProblemCount();

        if (percentage >= 1) {
            level = PassLevel.PassHigh;
        } else if (percentage >= middleThreshold) {
            level = PassLevel.PassMiddle;
        } else if (percentage >= lowThreshold) {
            level = PassLevel.PassLow;
        } else {
            level = PassLevel.Open;
        }

        Section nextSection = section.nextSubSection(context);
        // This relies on PassLevel declaration order. The next section is raised to Open only if
        // it is currently below Open, and this happens even when the current section's status does
        // not change.
        if (nextSection != null && level.compareTo(PassLevel.Open) > 0 && nextSection
                .resolveStatus(context).compareTo(PassLevel.Open) < 0) {
            nextSection.setStatus(context, PassLevel.Open);
        }

        // The status is only ever raised, never lowered, and true is returned only when a higher
        // level is stored.
        if (level.compareTo(section.resolveStatus(context)) > 0) {
            section.setStatus(context, level);
            return true;
        }

        return false;
    }

    private Map.Entry<Drawable, String> randomRightFeedback() {
        SparseArray<String> messages = new SparseArray<>(13);
        messages.put(1, "宝贝，你成功了！");
        messages.put(2, "宝贝，你答对了！");
        messages.put(3, "乖乖，好棒啊！");
        messages.put(4, "好厉害啊！");
        messages.put(5, "呼啦啦，成功了！");
        messages.put(6, "你真是答题超人奥！");
        messages.put(7, "哦类类，成功了！");
        messages.put(8, "完全正确！");
        messages.put(9, "嘻唰唰，嘻唰唰，成功了！");
        messages.put(10, "小小的成功了一下！");
        messages.put(11, "一百分！");
        messages.put(12, "真聪明哦！");
        messages.put(13, "祝贺你，成功了！");
        // nextInt(13) + 1 yields 1 to 13, matching the keys. The same id picks both the text and
        // the image file, so the two always correspond.
        int id = new Random().nextInt(messages.size()) + 1;
        String word = messages.get(id);
        Drawable imageDrawable = createFeedbackDrawable(true, id);

        return new AbstractMap.SimpleEntry<>(imageDrawable, word);
    }

    private Map.Entry<Drawable, String> randomWrongFeedback() {
        SparseArray<String> messages = new SparseArray<>(10);
        messages.put(1, "唉，真败了！");
        messages.put(2, "宝贝，你答错了！");
        messages.put(3, "不及格！");
        messages.put(4, "不能再这样了！");
        messages.put(5, "惨败，惨败！");
        messages.put(6, "你失败了！");
        messages.put(7, "你做错了，嘘~~  一般人我不告诉他。");
        messages.put(8, "完全搞错了！");
        messages.put(9, "真的要努力了！！");
        messages.put(10, "嗯，仔细想想再来一次吧！");
        int id = new Random().nextInt(messages.size()) + 1;
        String word = messages.get(id);
        Drawable imageDrawable = createFeedbackDrawable(false, id);

        return new AbstractMap.SimpleEntry<>(imageDrawable, word);
    }

    /**
     * Loads Problem/RightString/<id>.png or Problem/WrongString/<id>.png, scaled by the shorter
     * screen side over 1536. For example, a 1080×1920 screen gives 1080 / 1536 ≈ 0.703.
     */
    private Drawable createFeedbackDrawable(boolean right, int id) {
        String name;
        if (right) {
            name = "RightString/" + id + ".png";
        } else {
            name = "WrongString/" + id + ".png";
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = (float)Math.min(metrics.widthPixels, metrics.heightPixels) / 1536;
        String path = "Problem/" + name;
        return new ResourceBitmapDrawable(context.getResources(), BitmapLoader.loadBitmap(context
                .getResources(), path, scale));
    }

    private Map.Entry<Drawable, String> randomFeedback(boolean right) {
        if (right) {
            return randomRightFeedback();
        } else {
            return randomWrongFeedback();
        }
    }

    private AnimationDrawable createFaceDrawable(boolean right) {
        return buildFaceAnimation(right);
    }

    private AnimationDrawable buildFaceAnimation(boolean right) {
        String categoryName;
        String baseName;
        int id;
        if (right) {
            categoryName = "RightFace";
            // Right faces use ids 1 to 7, wrong faces ids 1 to 8.
            id = new Random().nextInt(7) + 1;
        } else {
            categoryName = "WrongFace";
            id = new Random().nextInt(8) + 1;
        }
        baseName = "Problem/" + categoryName + "/" + id;
        AnimationDrawable animation = new AnimationDrawable();

        animation.setOneShot(false);

        // Right face 3 and wrong face 1 have two frames; every other face has three.
        int frameCount = ((right && id == 3) || (!right && id == 1)) ? 2 :  3;

        for (int i = 1; i <= frameCount; i++) {
            String name = baseName + "/" + i + ".png";
            // Frames are read as assets Problem/<category>/<id>/<n>.png and each shows for 300 ms,
            // looping.
            try (InputStream stream = context.getAssets().open(name)) {
                animation.addFrame(
                        new ResourceBitmapDrawable(context.getResources(), BitmapFactory
                                .decodeStream(stream)),
                        300
                );
            } catch (IOException e) {
                e.printStackTrace();
                // A frame that fails to open ends the loop, leaving the animation with whatever
                // frames were already added, possibly none.
                break;
            }

        }
        return animation;
    }

    public Map.Entry<View, String> createEmotionView(boolean right, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.emotion_layout, parent, false);
        ImageView faceAnimation = layout.findViewById(R.id.faceAnimation);
        ImageView wordAnimation = layout.findViewById(R.id.wordAnimation);
        AnimationDrawable faceDrawable = createFaceDrawable(right);
        Map.Entry<Drawable, String> feedback = randomFeedback(right);

        // start() does nothing on a running animation, so stopping first makes the loop restart
        // from its first frame.
        faceDrawable.stop();
        faceDrawable.start();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Faces scale by screen width over 1536, not by the shorter side. For example, a width of
        // 1080 gives 0.703125, so a 400-pixel frame becomes 281.
        float scale = (float)metrics.widthPixels / 1536;

        int faceWidth = (int)(faceDrawable.getIntrinsicWidth() * scale);
        int faceHeight = (int)(faceDrawable.getIntrinsicHeight() * scale);
        // The text image already received its scale when it was loaded, so its intrinsic size is
        // used as is.
        int feedbackWidth = feedback.getKey().getIntrinsicWidth();
        int feedbackHeight = feedback.getKey().getIntrinsicHeight();


        faceAnimation.setImageDrawable(faceDrawable);
        faceAnimation.getLayoutParams().width = faceWidth;
        faceAnimation.getLayoutParams().height = faceHeight;

        wordAnimation.setImageDrawable(feedback.getKey());
        wordAnimation.getLayoutParams().width = feedbackWidth;
        wordAnimation.getLayoutParams().height = feedbackHeight;

        // The two images sit side by side: width is their sum capped at the screen width, and
        // height is the taller of the two.
        int layoutWidth = Math.min(faceWidth + feedbackWidth, metrics.widthPixels);
        int layoutHeight = Math.max(feedbackHeight, faceHeight);

        layout.setLayoutParams(new ViewGroup.LayoutParams(layoutWidth, layoutHeight));

        // The key is the ready view and the value is the text matching its image.
        return new AbstractMap.SimpleEntry<>(layout, feedback.getValue());
    }
}
