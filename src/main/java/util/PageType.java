package util;

/**
 * The screens that have their own background music (see Analytics.start).
 */
public enum PageType {
    Introduce,
    Problem
}
