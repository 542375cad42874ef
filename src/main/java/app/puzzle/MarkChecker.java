/*
 * Turns a task node's marks into click targets: marked points become player points and triangles
 * become enemy points, and their old marks give way to shuffled letter labels. updateState picks
 * the input mode from what the board holds at those points. That mode decides both the labelling
 * and which mark, GLAD or STAR, a click on an enemy point sets. The task completes through the
 * controller once every enemy point carries that mark, while clicks on player points, or on any
 * point when there are none, go to forbidMove.
 */
package app.puzzle;

import app.go.GameNode;
import app.go.Mark;
import app.go.PointSet;
import app.go.Position;

import app.state.InputMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tracks the marked stones of a task and handles clicks on them.
 */

public class MarkChecker
{
    /**
     * Supplies the game board, the listener and the complete, forbidMove and report calls.
     */
    private final Task controller;

    private final GameNode node;

    /**
     * Read during construction, so the task's stones must already be on the board.
     */
    private final go.board.GameBoard rules;

    /**
     * Replaced by updateState during construction.
     */
    InputMode state = InputMode.InStone;

    ArrayList<Position> playerStones = new ArrayList<>();

    ArrayList<Position> enemyStones = new ArrayList<>();

    /**
     * Enemy points that are not also player points, then every player point.
     */
    private ArrayList<Position> allStones = new ArrayList<>();

    public MarkChecker(Task controller, GameNode rootNode)
    {
        this.controller = controller;
        this.node = rootNode;
        this.rules = controller.game.getBoard();
        init();
    }

    //
    // Load the task stones from the node's marks.
    //
    private void init()
    {
        for (Mark m : node.marks)
        {
            // A position with both kinds of mark is treated as a player stone in allStones.
            if (m.isMarkType())
            {
                playerStones.add(m.position);
            }
            else if (m.isTriangle())
            {
                enemyStones.add(m.position);
            }
        }

        for (Position p : enemyStones)
        {
            // Points already counted as player points are skipped here, so they are listed only as
            // player points.
            if (!playerStones.contains(p)) allStones.add(p);
        }
        allStones.addAll(playerStones);

        // Clear the original marks from the task stones.
        for (Position p : allStones)
        {
            // Marks are cleared before labels are added below, so each task stone shows only its
            // label.
            node.removeMark(p);
        }

        // The mode must be known before labelling, since it chooses between groups and single
        // points.
        updateState();

        // With no player stones, no labels are placed.
        if (playerStones.size() <= 0) return;

        // Label the groups or stones in random order.
        if (state == InputMode.InString)
        {
            shuffleGroups();
        }
        else
        {
            shuffleStones();
        }
    }

    private void updateState()
    {
        // Each point counts as empty or as a stone; a point that is neither, such as a wall,
        // counts toward neither. Example: three points, one empty and two stones, give
        // InEmptyAndStone.
        int total = allStones.size();
        int nEmpty = 0, nStone = 0;
        for (Position p : allStones)
        {
            if (rules.getStoneAt(p).isEmpty())
            {
                nEmpty++;
            }
            else if (rules.getStoneAt(p).isStone())
            {
                nStone++;
            }
        }
        // An empty stone list also gives InEmpty, since 0 == 0. A mix of empty and occupied points
        // gives InEmptyAndStone.
        if (nEmpty == total) state = InputMode.InEmpty;
        else if (nStone != total) state = InputMode.InEmptyAndStone;
        else if (isSingleGroup()) state = InputMode.InString;
        else state = InputMode.InStone;
    }

    private boolean isSingleGroup()
    {
        // True only if every stone in each enemy point's group is itself an enemy point, and
        // likewise for the player points.
        for (Position p : enemyStones)
        {
            for (Position each : rules.groupAt(p))
            {
                if (!enemyStones.contains(each)) return false;
            }
        }
        for (Position p : playerStones)
        {
            for (Position each : rules.groupAt(p))
            {
                if (!playerStones.contains(each)) return false;
            }
        }
        return true;
    }

    private void shuffleGroups()
    {
        // Arrange each group into one entry. Whether the group is
        // black or white is neglected.
        List<PointSet> groups = new ArrayList<>();
        for (Position p : allStones)
        {
            // A stone whose group was already collected is skipped, so each group gets one letter.
            boolean collected = false;
            for (PointSet group : groups) if (group.contains(p))
            {
                collected = true;
                break;
            }
            if (!collected)
            {
                // groupAt supplies the whole group, so its other marked stones are found by the
                // check above on later passes.
                groups.add(rules.groupAt(p));
            }
        }
        int total = groups.size();
        for (int i = 0; i < total; i++)
        {
            // Each position swaps with a random index from the whole range, and a new Random is
            // made for each swap.
            int swapIndex = new Random().nextInt(total);
            PointSet temp = groups.get(i);
            groups.set(i, groups.get(swapIndex));
            groups.set(swapIndex, temp);
        }

        for (int i = 0; i < total; i++)
        {
            // Labels run A, B, C… in the shuffled order; every point of a group shares one letter.
            String value = String.valueOf((char) (i + 'A'));
            for (Position p : groups.get(i))
            {
                // Labels go through the node, so they reach the board too.
                node.addLabel(value, p);
            }
        }
    }

    private void shuffleStones()
    {
        ArrayList<Position> stones = new ArrayList<>();
        stones.addAll(enemyStones);
        stones.addAll(playerStones);

        int total = stones.size();
        for (int i = 0; i < total; i++)
        {
            int swapIndex = new Random().nextInt(total);
            Position temp = stones.get(i);
            stones.set(i, stones.get(swapIndex));
            stones.set(swapIndex, temp);
        }

        for (int i = 0; i < total; i++)
        {
            // Labels follow the shuffled order, A for the first; a 27th point would get the
            // character after Z.
            String value = String.valueOf((char) (i + 'A'));
            node.addLabel(value, stones.get(i));
        }
    }

    void handleClick(Position loc)
    {
        // Enemy points are the targets; which mark a click sets depends on the mode.
        if (enemyStones.contains(loc))
        {
            // A repeated click on a GLAD point is ignored, so the count below only grows.
            if (state == InputMode.InStone || state == InputMode.InString)
            {
                if (!node.marks.hasMark("GLAD", loc))
                {
                    if (state == InputMode.InString)
                    {
                        // Any earlier mark on each point of the group is replaced by GLAD.
                        for (Position p : rules.groupAt(loc))
                        {
                            if (node.marks.hasPosition(p)) node.removeMark(p);
                            node.addMark("GLAD", p);
                        }
                    }
                    else
                    {
                        node.addMark("GLAD", loc);
                    }
                    // The listener hears every new mark before completion is checked.
                    if (controller.listener != null) controller.listener.onDone();
                    // In InString every enemy group lies wholly within enemyStones. The GLAD count
                    // therefore reaches its size only when every enemy group is marked.
                    if (node.marks.marksWithLabel("GLAD").size() == enemyStones.size())
                    {
                        controller.complete(true);
                    }
                }
            }
            else
            {
                // In the empty-point modes a click sets STAR instead, and a repeated click is
                // ignored in the same way.
                if (!node.marks.hasMark("STAR", loc))
                {
                    node.addMark("STAR", loc);
                    if (controller.listener != null) controller.listener.onDone();
                    // With three enemy points, the third distinct click brings the STAR count to 3
                    // and completes the task.
                    if (node.marks.marksWithLabel("STAR").size() == enemyStones.size())
                    {
                        controller.complete(true);
                    }
                }
            }
        }
        else if (playerStones.size() == 0 || playerStones.contains(loc))
        {
            // A player point, or any point when no player points exist, loses its mark and is
            // refused as a move.
            if (node.marks.hasPosition(loc)) node.removeMark(loc);
            controller.forbidMove(loc);
        }
        else
        {
            // The prompt depends on whether the state is InStone.
            String msg = state == InputMode.InStone ? "请点击标记的棋子" : "请点击标记的位置";
            // Any other point only gets a prompt; no marks change.
            controller.report(msg);
        }
    }
}
