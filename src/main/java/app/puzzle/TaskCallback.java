package app.puzzle;

import android.graphics.PointF;
import android.support.annotation.Nullable;
import app.go.Position;

import java.util.ArrayList;

/**
 * 题目控制器发出的事件
 */
public interface TaskCallback {
    /**
     * 题目完成情况
     * @param passed 是否成功
     */
    void onFinished(boolean passed);
    /**
     * 汇报某个位置的判断结果
     * @param position 位置
     * @param point 判断结果
     */
    void onPoint(Position position, PointF point);

    /**
     * 得到选择项
     * @param choices   选择项的内容
     */
    void onChoices(ArrayList<String> choices);

    void onDone();

    /**
     * 答案汇报
     * @param report 汇报语
     */
    void onReport(String report, @Nullable Task task, @Nullable Completion completion);

    /**
     * JudgeTask, ErrorCheckTask and EyeTask send the question text here after reporting it.
     */
    void onMessage(String message);

    void onReset();
}
