/*
 * Holds the result for one problem, keyed by its section and 1-based problem index; equality and
 * hashing use only section and index, so changing the status never changes a record's identity.
 */
package com.cydador.go.baodian.model;

import com.cydador.go.baodian.model.struct.AnswerResult;

public class AnswerRecord {
    Section section;
    int index;
    /**
     * Starts as None and is then set directly by AnswerStore, which reads and writes this field
     * from the same package.
     */
    AnswerResult status;

    public AnswerRecord(Section section, int index) {
        this.status = AnswerResult.None;
        this.section = section;
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnswerRecord that = (AnswerRecord) o;
        if (index != that.index) return false;
        return section.equals(that.section);
    }

    @Override
    public int hashCode() {
        int result = section.hashCode();
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return this.section + ", index: " + index + ", status: " + status;
    }
}
