/*
 * Three values; None is declared first, so its ordinal is 0.
 */
package com.cydador.go.baodian.model.struct;

/**
 * The stored answer of one problem.
 */
public enum AnswerResult {
    None, Right, Wrong
}
