/*
 * Plain move-tree puzzle that adds nothing, used as the fallback type and as the base for tasks
 * with an extra marking stage.
 */
package app.puzzle;

import app.go.Game;

/**
 * 默认解题控制器
 */
public class DefaultTask extends MoveTreeQuiz {
    DefaultTask(Game game) {
        super(game);
    }
}
