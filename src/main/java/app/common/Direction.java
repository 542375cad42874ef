/*
 * Eight directions: four straight ones, then four diagonal combinations.
 */
package app.common;

public enum Direction {
    Left, Right, Up, Down, LeftTop, RightTop, LeftDown, RightDown
}
