/*
 * Declared in the order arrow, line, dim, select, which their ordinals follow.
 */
package app.common;

/**
 * The SGF line marks: arrow, line, dim and select.
 */
public enum LineKind {
    AR, LN, DD, SL
}
