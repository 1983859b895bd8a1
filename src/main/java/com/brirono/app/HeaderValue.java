/*
 * A pair of strings passed between components as a Parcelable; the Parcel constructor reads them
 * back in the order writeToParcel wrote them, name then value.
 */
package com.brirono.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One named value carried in a record's header maps (e.g. a module and its version).
 */
public class HeaderValue implements Parcelable {
    public String name;
    public String value;

    /**
     * The read order must match writeToParcel, and changing one means changing the other.
     */
    protected HeaderValue(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and typed arrays.
     */
    public static final Creator<HeaderValue> CREATOR = new Creator<HeaderValue>() {
        @Override
        public HeaderValue createFromParcel(Parcel in) {
            return new HeaderValue(in);
        }

        @Override
        public HeaderValue[] newArray(int size) {
            return new HeaderValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
