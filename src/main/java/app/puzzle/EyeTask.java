/*
 * Eye puzzle built on MarkTask: the user marks the eye points through the inherited checker and is
 * then asked whether the black group lives. setup requires TR marks and a stored result, then
 * counts connected groups of TR points with a flood fill over adjacent TR marks. The first passed
 * complete sets solved and queues the life question through reportWith. After that, onMove ignores
 * taps, and a later complete finishes through Task.
 */
package app.puzzle;

import app.go.Game;
import app.go.Mark;
import app.go.Position;
import java.util.ArrayList;

/**
 * 判断眼位和死活的控制器
 */
public class EyeTask extends MarkTask {

    // 已访问过的
    ArrayList<Position> visited = new ArrayList<>();
    /**
     * Number of connected TR groups found by resetEyes; for example, three TR points where two are
     * adjacent give 2.
     */
    int count = 0; // 构成的眼位个数
    boolean solved;

    EyeTask(Game game){
        super(game);
        solved = false;
    }

    /**
     * 从给定位置出发，访问相邻的TR标记位置，标记关连块
     *
     * @param pos 位置
     * @return 是否是新访问的位置
     */
    private boolean visit(Position pos) {
        // visited stops the recursion, so each point is expanded once and loops between neighbours
        // end.
        if (!visited.contains(pos)) {
            visited.add(pos);
            for (Position p: pos.adjacent()) {
                // Every TR mark is scanned for each neighbour, so the cost grows with the number
                // of marks times the number of neighbours.
                for (Mark t: game.currentNode().marks.marksWithLabel("TR")) {
                    if (t.position.equals(p)) {
                        visit(p);
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void setup() {
        if (game.currentNode().marks.marksWithLabel("TR").size() == 0) {
            finishWith("必须设置“三角形”标记指示真眼位置，“X“标记指示假眼位置。”");
        } else if (game.getProblemInfo().result == null) {
            finishWith("必须设置答案以指示“活”或者“死”");
        } else {
            resetEyes();
            solved = false;
            super.setup();
        }
    }

    /**
     * 遍历所有的TR节点，并标记真眼的连接
     */
    private void resetEyes() {
        // A fresh list lets a repeated setup recount from scratch.
        visited = new ArrayList<>();
        count = 0;

        for (Mark t: game.currentNode().marks.marksWithLabel("TR")) {
            if (visit(t.position)) {
                count += 1;
            }
        }
    }

    @Override
    public void complete(boolean passed) {
        if (!solved && passed) {
            solved = true;
            // The question is reported and sent as a message only when the praise report's
            // completion runs.
            reportWith("太棒了，眼位都标记出来了。", this, new Completion() {
                @Override
                public void onComplete() {
                    report("请问，这块黑子是活棋吗？");
                    if (listener != null) {
                        listener.onMessage("请问，这块黑子是活棋吗？");
                    }
                }
            });
        } else {
            super.complete(passed);
        }
    }

    /**
     * 处理用户落子事件，眼位标记完成后不再处理
     * @param position 用户点击位置
     */
    @Override
    public void onMove(Position position) {
        // Once solved is set, taps are ignored while the life question is open.
        if (!solved) {
            super.onMove(position);
        }
    }
}
