/*
 * Base controller for one puzzle: create picks the subclass from the problem info, and subclasses
 * run setup and handle taps using helpers shared here. Every message goes out through the optional
 * TaskCallback: report and reportWith send text, advance and advanceWith send the node comment,
 * finishWith reports setup errors, and complete reports the final result. Both finishWith and
 * complete set game.progress to Finished. Static helpers pick an opponent reply, apply a move
 * together with its captures, and guess the puzzle type from the stored answer and marks.
 */
package app.puzzle;

import android.support.annotation.Nullable;
import app.go.Game;
import app.go.GameNode;
import app.go.HandicapNode;
import app.go.Mark;
import app.go.Placement;
import app.go.Position;
import app.go.ProblemInfo;
import app.go.Stone;
import app.go.StoneColor;
import app.state.Progress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public abstract class Task {
    public Game game;
    /**
     * May be null; each send checks it first, so a task without a listener still updates progress
     * but tells no one.
     */
    public @Nullable TaskCallback listener;

    /**
     * When true, pickNextPiece prefers replies that still lead along a correct path.
     */
    boolean autoReply = true;

    Task(Game game) {
        this.game = game;
    }

    /**
     * 随机选择一个下一步的应手
     *
     * @return 应手节点
     */
    public GameNode pickNextPiece() {
        // Requires at least one next move and throws a RuntimeException otherwise.
        if (!game.currentNode().hasNextMove()) {
            throw new RuntimeException("不存在下一个应手");
        }
        if (autoReply) {
            // 优先从满足 hasCorrectPath 的应手中选择
            ArrayList<GameNode> moves = new ArrayList<>();
            for (GameNode m : game.currentNode().childMoves()) {
                if (MoveTreeQuiz.hasCorrectPath(m)) {
                    moves.add(m);
                }
            }
            if (moves.size() > 0) {
                // For example, with three children of which two have a correct path, one of those
                // two is chosen, each with a chance of one half.
                return moves.get(new Random().nextInt(moves.size()));
            }
        }
        // 否则从所有应手中任选一个
        int nAny = new Random().nextInt(game.currentNode().childMoves().size());
        return game.currentNode().childMoves().get(nAny);
    }

    private static Task createFromState(Game game) {
        // A non-empty date string is used directly as the type name; the type is guessed only when
        // it is null or empty.
        String date = game.getProblemInfo().date;
        if (date != null && date.length() > 0) {
            return createByType(date, game);
        } else {
            String t = detectType(game.getProblemInfo());
            if (t != null) {
                return createByType(t, game);
            } else {
                return new DefaultTask(game);
            }
        }
    }

    private static Task createByType(String type, Game game) {
        // Names without a case, including several that detectType can return, fall through to
        // DefaultTask.
        switch (type) {
            case "使用落子指示答案": return new MoveTreeQuiz(game);
            case "对照棋谱摆棋": return new MoveTreeQuiz(game);
            case "死活": return new MoveTreeQuiz(game);
            case "使用标记指示答案": return new MarkTask(game);
            case "找出不在三四线的错着": return new MarkTask(game);
            case "找出布局错着": return new MarkTask(game);
            case "指出未完成官子": return new MarkTask(game);
            case "选择题": return new ChoiceTask(game);
            case "判断题": return new JudgeTask(game);
            case "标记气位": return new MarkedBlackQuiz(game);
            case "指出下棋位置对错": return new ErrorCheckTask(game);
            case "标记被打吃子和吃子": return new SingleCandidateQuiz(game);
            case "标记被打吃棋子和逃跑位置": return new CaptureEscapeTask(game);
            case "标记互相打吃": return new CaptureSequenceQuiz(game);
            case "标记吃子时多余的白子": return new SadMarkedQuiz(game);
            case "找出双方的虎口": return new StarPlacementQuiz(game);
            case "判断劫": return new TrapTask(game);
            case "双打吃": return new DoubleCaptureTask(game);
            case "形成虎口": return new ForkTask(game);
            case "逃重要的子和逃跑方法": return new EscapeTask(game);
            case "指出可逃子和逃出点": return new AnswerLetterQuiz(game);
            case "判断眼位和死活": return new EyeTask(game);
            case "吃重要的棋": return new CaptureTask(game);
            case "对杀数气": return new TriangleRoundController(game);
            case "官子大小顺序": return new OrderedAnswerController(game);
            case "收官方法和价值": return new TextOptionQuiz(game);
            case "收官方法和双方目数": return new TextOptionQuiz(game);
            default: return new DefaultTask(game);
        }
    }

    /**
     * 通过当前局面（包含题目类型和参数）创建合适的表达器
     *
     * @param game 局面
     * @return 具体问题的控制器
     */
    public static Task create(Game game) {
        // The task is built before finishSetup runs, and setup is not called here.
        Task task = Task.createFromState(game);
        game.finishSetup();

        return task;
    }

    /**
     * 判断解析题目的类型
     * @param problemInfo   选择题目的棋局和答案
     * @return              题目类型的名字，无法判断时返回 null
     */
    private static @Nullable String detectType(ProblemInfo problemInfo) {
        // Checks run in this order: a Y/N answer, a single letter from A to M, then, with no
        // answer, the first child's marks, and, with no child, the root's marks.
        String answer = problemInfo.result;
        // Read in every case but used only when the answer is null or empty.
        GameNode node = problemInfo.game.get().currentNode().firstChild();
        if (answer != null && answer.length() > 0) {
            if (Arrays.asList("Y", "N").contains(answer)) {
                if (problemInfo.game.get().isAfterMove()) {
                    return "落子后判断题";
                }
                return "判断题";
            } else if (answer.length() == 1
                && answer.charAt(0) >= 'A' && answer.charAt(0) <= 'M') {
                // Root labels ending in both A and B select a choice made by playing a move.
                if (hasBothFlags(problemInfo.game.get().root())) {
                    return "落子选择";
                }

                // 检查所有答案节点
                ArrayList<String> options = new ArrayList<>();
                // An answer node whose comment lists the options (parseOptionLines gives null)
                // selects the after-move choice type. The same options list is passed to every call.
                for (GameNode answerNode : MoveTreeQuiz.collectAnswerNodes(problemInfo.game.get().root())) {
                    if (TextOptionQuiz.parseOptionLines(answerNode.comment, problemInfo.result, options) == null) {
                        return "落子后选择题";
                    }
                }

                // 检查出题时的注释
                if (TextOptionQuiz.parseOptionLines(problemInfo.game.get().currentNode().comment, answer, options) == null) {
                    return "选择题";
                }

            }
        } else if (node != null) {
            // A first child that carries marks but no move means the answer is given by marks on
            // the next node.
            if (!node.marks.isEmpty() && !node.hasMove()) {
                return "使用后续标记指示答案";
            }
        } else {
            if (!problemInfo.game.get().root().marks.isEmpty() && problemInfo.game.get().root().marks.hasMarkTypes()) {
                return "使用标记指示答案";
            }
        }
        return null;
    }

    private static boolean hasBothFlags(HandicapNode root) {
        boolean aFound = false;
        boolean bFound = false;
        // Returns as soon as both suffixes have been seen; for example, a label LB:A gives the
        // suffix A.
        for (Mark m : root.marks.labelMarks()) {
            if (m.label != null) {
                String suffix = m.label.substring(3);
                if ("A".equals(suffix)) {
                    aFound = true;
                } else if ("B".equals(suffix)) {
                    bFound = true;
                }
            }
            if (aFound && bFound) {
                return true;
            }
        }
        return false;
    }

    protected boolean checkMove(StoneColor color, Position position) {
        // The tryMove result decides: a refused point reports a message and returns false without
        // ending the task.
        boolean ok = game.getBoard().tryMove(color, position);
        if (!ok) {
            report("这里不能走棋！");
        }
        return ok;
    }

    protected @Nullable String getComment() {
        // Falls back to the first child's comment only when that child is a move, the root has an
        // annotation, and the child has no further move.
        if (game.currentNode().comment != null) {
            return game.currentNode().comment;
        } else {
            GameNode node = game.currentNode().firstChild();
            if (node != null && node.hasMove() && node.root().hasAnnotation() && !node.hasNextMove()) {
                return node.comment;
            }
        }
        return null;
    }

    /**
     * 应用一次走棋
     * @param node      局面节点
     * @param position  应该落子的位置
     * @param color     落子的颜色
     */
    static void applyMove(GameNode node, Position position, StoneColor color) {
        // An empty colour only adds a setup stone. The placement and capture steps are skipped.
        if (color.isEmpty()) {
            node.addStone(color, position);
            return;
        }
        // The stone is recorded on the node before the placement reaches the board, and the
        // placement then fills prisoners.
        node.stones.add(new Stone(color, position));
        Placement p = new Placement(color, position);
        node.gameRef.get().getBoard().applyPlacement(p);
        if (p.prisoners != null) {
            // Captured stones that are also marked on the node are removed after the placement
            // reaches the board.
            for (Position ap : p.prisoners) {
                if (node.marks.hasPosition(ap)) {
                    node.removeStone(ap);
                }
            }
        }

    }

    protected void finishWith(String reason) {
        // Progress is set even without a listener, so the task ends either way.
        game.progress = Progress.Finished;
        if (listener != null) {
            listener.onReport(reason, null, null);
        }
    }

    protected void report(String content) {
        reportWith(content, null, null);
    }

    protected void reportWith(String content, @Nullable Task task, @Nullable Completion completion) {
        if (listener != null) {
            listener.onReport(content, task, completion);
        }

    }

    /**
     * 显示当前题目的文字描述
     */
    protected void advance() {
        advanceWith(null, null);
    }

    /**
     * 显示当前步棋的注释，没有可显示的注释时直接执行 completion
     */
    protected void advanceWith(@Nullable Task task, @Nullable Completion completion) {
        // The completion is handed to the listener here rather than run.
        if (game.currentNode().comment != null) {
            if (listener != null) {
                listener.onReport(game.currentNode().comment, task, completion);
            }
        } else {
            GameNode m = game.currentNode().firstChild();
            // A final pass by the player with no further children: its comment is shown instead,
            // again with the completion handed over.
            if (m != null && m.hasMove() && m.move != null
                && m.move.position.isPass() && m.firstChild() == null && m.isPlayerTurn()) {
                if (listener != null) {
                    listener.onReport(m.comment, task, completion);
                }
            } else if (completion != null) {
                completion.onComplete();
            }
        }
    }

    protected void forbidMove(Position position) {
        // The mark is added before complete(false), so it is on the node when the listener hears
        // of the failure.
        game.currentNode().addMark("FORBID", position);
        complete(false);
    }

    public void complete(boolean passed) {
        // Subclasses whose override holds back the first passed result call this later to end the
        // task.
        game.progress = Progress.Finished;
        if (listener != null) {
            listener.onFinished(passed);
        }
    }
}
