/*
 * Holds one placed item as id, type, layer, ratio, flip and x/y position, and can be written into
 * and rebuilt from a Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order, since a Parcel stores no field names. CREATOR is how the platform
 * reaches the Parcel constructor when it restores the object; newArray only allocates an empty
 * array of the given size.
 */
package com.brirono.app.room.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One placed item of a saved room: its id, type (1 furniture, 2 scene), layer, and its position,
 * scale and flip in canvas units. Kept across a restart through the saved instance state.
 */
public class StickerData implements Parcelable {

    private String id;

    private int type;

    private int layerIndex;

    private float ratio;

    private boolean flip;

    private int xAxis;

    private int yAxis;

    public StickerData() {
    }

    /**
     * The parameter order (id, x, y, ratio, layer, type, flip) differs from the field order, so
     * positional arguments follow this list, not the declarations.
     */
    public StickerData(String id, int xAxis, int yAxis, float ratio, int layerIndex, int type, boolean flip) {
        this.id = id;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
        this.ratio = ratio;
        this.layerIndex = layerIndex;
        this.type = type;
        this.flip = flip;
    }

    /**
     * Reads in the order writeToParcel writes: id, type, layerIndex, ratio, flip, xAxis, yAxis. A
     * new field must go at the same place in both methods, or every later value is read from the
     * wrong offset.
     */
    protected StickerData(Parcel in) {
        id = in.readString();
        type = in.readInt();
        layerIndex = in.readInt();
        ratio = in.readFloat();
        // flip is stored as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        flip = in.readByte() != 0;
        xAxis = in.readInt();
        yAxis = in.readInt();
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel in) {
            return new StickerData(in);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(layerIndex);
        dest.writeFloat(ratio);
        dest.writeByte((byte) (flip ? 1 : 0));
        dest.writeInt(xAxis);
        dest.writeInt(yAxis);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public int getxAxis() {
        return xAxis;
    }

    public void setxAxis(int xAxis) {
        this.xAxis = xAxis;
    }

    public int getyAxis() {
        return yAxis;
    }

    public void setyAxis(int yAxis) {
        this.yAxis = yAxis;
    }
}
