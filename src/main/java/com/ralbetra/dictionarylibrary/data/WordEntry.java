/*
 * Carries one dictionary entry across an Intent as a Parcelable: word, definition, source, check
 * state, row id and time. writeToParcel writes the six fields in a fixed order. The Parcel
 * constructor reads them back in that same order through the main constructor. CREATOR is the
 * factory Android calls to rebuild single entries and arrays of them.
 */
package com.ralbetra.dictionarylibrary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One dictionary entry handed from a list to OneWordActivity. source is set only for entries from
 * the dictionary list, so that opening them writes a history row.
 */
public class WordEntry implements Parcelable {

    public String word;
    public String definition;
    public String source;
    public String checkState;
    public int id;
    public long time;

    public WordEntry(String word, String definition, String source, String checkState, int id, long time) {
        this.word = word;
        this.definition = definition;
        this.source = source;
        this.checkState = checkState;
        this.id = id;
        this.time = time;
    }

    protected WordEntry(Parcel in) {
        // Java evaluates these arguments left to right, so the reads follow writeToParcel's order
        // exactly: four strings, then the int id, then the long time. Any change to one side must
        // be matched on the other, or every later field shifts.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeString(definition);
        dest.writeString(source);
        dest.writeString(checkState);
        dest.writeInt(id);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordEntry> CREATOR = new Creator<WordEntry>() {
        @Override
        public WordEntry createFromParcel(Parcel in) {
            return new WordEntry(in);
        }

        @Override
        public WordEntry[] newArray(int size) {
            return new WordEntry[size];
        }
    };
}
