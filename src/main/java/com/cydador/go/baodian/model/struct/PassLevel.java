/*
 * Six ordered values; ordinal and compareTo follow this order, so inserting one shifts the others.
 */
package com.cydador.go.baodian.model.struct;

/**
 * A sub-section's state. Code compares levels by declaration order: Lock and Forbid rank below
 * Open, and the three pass levels rank above it, rising.
 */
public enum PassLevel {
    Lock, Forbid, Open, PassLow, PassMiddle, PassHigh
}
