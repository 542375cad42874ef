/*
 * An immutable file name and problem range that can travel in an Intent or Bundle through
 * Parcelable; a range starting at 11 with count 10 covers problems 11 to 20.
 */
package com.cydador.go.baodian.model.struct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The problems of one sub-section: the asset file SgfFiles/name.sgf, holding them from problem
 * number start (counting from 1), count of them.
 */
public class NameAndRange implements Parcelable {
    public final String name;
    public final int start;
    public final int count;

    public NameAndRange(String name, int start, int count) {
        this.name = name;
        this.start = start;
        this.count = count;
    }

    protected NameAndRange(Parcel in) {
        // The two ints are read in argument order, start then count, as Java evaluates arguments
        // left to right.
        this(in.readString(), in.readInt(), in.readInt());
    }

    /**
     * Android finds the creator by this public static field name when it unparcels the class.
     */
    public static final Creator<NameAndRange> CREATOR = new Creator<NameAndRange>() {
        @Override
        public NameAndRange createFromParcel(Parcel source) {
            return new NameAndRange(source);
        }

        @Override
        public NameAndRange[] newArray(int size) {
            return new NameAndRange[size];
        }
    };

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read in the Parcel constructor.
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(count);
    }
}
