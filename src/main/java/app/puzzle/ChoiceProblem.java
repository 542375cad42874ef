/*
 * A single-method interface; implementers put all their start-up work in setup.
 */
package app.puzzle;

/**
 * A problem that is started by setup(): it shows its question and prepares its answer.
 */
public interface ChoiceProblem {
    void setup();
}
