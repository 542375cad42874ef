/*
 * Deferred step handed along with a report; advanceWith runs it directly when there is nothing to
 * show.
 */
package app.puzzle;

public interface Completion {
    void onComplete();
}
