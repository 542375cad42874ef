/*
 * Two states; GameBase starts every game in Playing.
 */
package app.state;

public enum Progress {
    Playing, Finished
}
