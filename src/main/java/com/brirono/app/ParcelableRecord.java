/*
 * A plain data record that can travel in a Parcel, for example inside an Intent or Bundle. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same sequence and with the same types. Android uses CREATOR to rebuild
 * instances on the receiving side.
 */
package com.brirono.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ParcelableRecord implements Parcelable {

    public int type;
    public String name;
    public String url;
    public long createdAt;
    public long expiresAt;
    public long startedAt;
    public long endedAt;
    public long size;
    public String path;
    /**
     * These defaults apply only to records made with the no-argument constructor; the Parcel
     * constructor overwrites every field it reads.
     */
    public long lastUpdated = 0;

    public boolean enabled = false;
    public String status = "unknown";
    public int errorCode = -1;
    public int retryCount = -1;
    public Map<String, String> extraParams = null;
    public Map<String, String> headers = null;

    public long totalDuration;

    public int level;

    public String tag;

    public ParcelableRecord() {
    }

    /**
     * Android looks this field up by name when unparcelling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {
        @Override
        public final ParcelableRecord createFromParcel(Parcel source) {
            return new ParcelableRecord(source);
        }

        @Override
        public final ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };

    public ParcelableRecord(Parcel source) {
        this.type = source.readInt();
        this.name = source.readString();
        this.url = source.readString();
        this.createdAt = source.readLong();
        this.expiresAt = source.readLong();
        this.startedAt = source.readLong();
        this.endedAt = source.readLong();
        this.size = source.readLong();
        this.path = source.readString();
        this.lastUpdated = source.readLong();

        // enabled travels as one byte, 1 for true and 0 for false; any other byte reads back as
        // false.
        this.enabled = source.readByte() == 1;
        this.status = source.readString();
        this.errorCode = source.readInt();
        this.retryCount = source.readInt();
        // The two maps go through ParcelUtils in the order they are written: extraParams, then
        // headers.
        this.extraParams = ParcelUtils.readStringMap(source);
        this.headers = ParcelUtils.readStringMap(source);
        this.tag = source.readString();
        this.level = source.readInt();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here needs a matching read at the same position in the Parcel
        // constructor, or every later value is read from the wrong offset.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.expiresAt);
        dest.writeLong(this.startedAt);
        dest.writeLong(this.endedAt);
        dest.writeLong(this.size);
        dest.writeString(this.path);
        dest.writeLong(this.lastUpdated);

        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeString(this.status);
        dest.writeInt(this.errorCode);
        dest.writeInt(this.retryCount);
        ParcelUtils.writeStringMap(dest, this.extraParams);
        ParcelUtils.writeStringMap(dest, this.headers);
        // tag is written before level to match the read order, even though the fields are declared
        // the other way round.
        dest.writeString(this.tag);
        dest.writeInt(this.level);
    }
}
