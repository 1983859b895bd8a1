/*
 * Holds one record of strings, numbers, maps and byte arrays, carries it between Android
 * components as a Parcelable, and orders records by createdTime. writeToParcel and the Parcel
 * constructor walk the fields in one fixed sequence. Any field added, removed or moved must change
 * in both at the same position, or every later value is read from the wrong bytes. Maps travel
 * through ParcelUtils helpers and booleans as single bytes.
 */
package com.brirono.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.UUID;

@SuppressWarnings("rawtypes")
public class ResourceInfo implements Parcelable, Comparable {
    /**
     * serial is neither written nor read by the parcel code, so an instance rebuilt from a Parcel
     * keeps -1.
     */
    public long serial = -1;
    public int type = 0;
    /**
     * Each instance made with the no-argument constructor gets a fresh random UUID, and the Parcel
     * constructor replaces it with the parceled value.
     */
    public String uuid = UUID.randomUUID().toString();
    public boolean enabled = false;
    public String title = "";
    public String summary = "";
    public String url = "";
    public Map<String, HeaderValue> headers = null;
    public Map<String, HeaderValue> extraHeaders = null;
    public boolean paused = false;
    public boolean hidden = false;
    public int priority = 0;
    public String name = "";
    public String path = "";
    public String folder = "";
    public String fileName = "";
    public String mimeType = "";
    public long createdTime = -1;
    public String tag = null;
    public int state = 0;
    public String host = "";
    public String referer = "";
    public String cookie = null;
    public String token = null;
    public byte[] payload = null;
    public Map<String, String> params = null;
    public String label = "";
    public String note = "";
    public long startTime = -1;
    public long endTime = -1;
    public long size = -1;
    public long downloaded = -1;
    public long speed = -1;
    public long lastUpdate = -1;
    public String category = "";
    private String salt = "";
    public String language = "";
    public String region = "";
    public String version = "";
    public long expireTime = -1;
    public boolean verified = false;
    public Map<String, String> options = null;
    public Map<String, String> extras = null;
    public int retries = -1;
    public int maxRetries = -1;
    
    public Map<String, String> settings = null;
    
    public Map<String, String> metadata = null;
    public byte[] thumbnail = null;
    
    public String iconUrl = null;
    public String coverUrl = null;
    
    // ordered by creation time; null sorts first
    public int compareTo(Object arg0) {
        // A non-ResourceInfo argument makes the cast throw ClassCastException. The result follows
        // the sign of the difference: 100 against 200 gives -1, equal times give 0, and 300
        // against 200 gives 1.
        ResourceInfo info = (ResourceInfo) arg0;
        if (info != null) {
            if (createdTime - info.createdTime <= 0) {
                if (createdTime - info.createdTime < 0) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        }
        
        return 1;
    }
    
    public ResourceInfo() {
    }
    
    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays. It is
     * declared with the raw Creator type, so both methods return Object and Object[].
     */
    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Creator() {
        public Object createFromParcel(Parcel in) {
            return new ResourceInfo(in);
        }
        
        public Object[] newArray(int size) {
            return new ResourceInfo[size];
        }
        
    };
    
    public ResourceInfo(Parcel in) {
        type = in.readInt();
        uuid = in.readString();
        // A boolean comes back true only when its byte equals 1, matching the 1 or 0 that
        // writeToParcel stores.
        enabled = (in.readByte() == 1);
        title = in.readString();
        summary = in.readString();
        url = in.readString();
        paused = (in.readByte() == 1);
        hidden = (in.readByte() == 1);
        priority = in.readInt();
        name = in.readString();
        path = in.readString();
        folder = in.readString();
        fileName = in.readString();
        mimeType = in.readString();
        createdTime = in.readLong();
        tag = in.readString();
        state = in.readInt();
        host = in.readString();
        referer = in.readString();
        cookie = in.readString();
        
        params = ParcelUtils.readStringMap(in);
        
        label = in.readString();
        note = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        size = in.readLong();
        downloaded = in.readLong();
        speed = in.readLong();
        lastUpdate = in.readLong();
        category = in.readString();
        salt = in.readString();
        language = in.readString();
        region = in.readString();
        version = in.readString();
        expireTime = in.readLong();
        verified = (in.readByte() == 1);
        options = ParcelUtils.readStringMap(in);
        
        headers = ParcelUtils.readHeaderMap(in);
        extraHeaders = ParcelUtils.readHeaderMap(in);
        
        retries = in.readInt();
        maxRetries = in.readInt();
        
        settings = ParcelUtils.readStringMap(in);
        
        metadata = ParcelUtils.readStringMap(in);
        // createByteArray yields null when a null array was written, so thumbnail and payload stay
        // null across the parcel.
        thumbnail = in.createByteArray();
        
        payload = in.createByteArray();
        iconUrl = in.readString();
        coverUrl = in.readString();
        
        token = in.readString();
    }
    
    
    public int
    describeContents()
    {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }
    
    
    /**
     * Writes every field except serial in the order the Parcel constructor reads them. Null
     * strings are allowed, since writeString records null and readString returns it as null.
     */
    public void
    writeToParcel(Parcel out, int flags)
    {
        out.writeInt(type);
        out.writeString(uuid);
        out.writeByte((byte) (enabled ? 1 : 0));
        out.writeString(title);
        out.writeString(summary);
        out.writeString(url);
        out.writeByte((byte) (paused ? 1 : 0));
        out.writeByte((byte) (hidden ? 1 : 0));
        out.writeInt(priority);
        out.writeString(name);
        out.writeString(path);
        out.writeString(folder);
        out.writeString(fileName);
        out.writeString(mimeType);
        out.writeLong(createdTime);
        out.writeString(tag);
        out.writeInt(state);
        out.writeString(host);
        out.writeString(referer);
        out.writeString(cookie);
        
        // Each ParcelUtils.writeStringMap call pairs with a readStringMap call at the same
        // position in the constructor, and those helpers decide how a null map is encoded.
        ParcelUtils.writeStringMap(out,
                          params);
        
        out.writeString(label);
        out.writeString(note);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeLong(size);
        out.writeLong(downloaded);
        out.writeLong(speed);
        out.writeLong(lastUpdate);
        out.writeString(category);
        out.writeString(salt);
        out.writeString(language);
        out.writeString(region);
        out.writeString(version);
        out.writeLong(expireTime);
        out.writeByte((byte) (verified ? 1 : 0));
        
        ParcelUtils.writeStringMap(out,
                          options);
        
        // headers and extraHeaders hold HeaderValue entries, so they use the header-map helpers
        // and must be read back with readHeaderMap in this order.
        ParcelUtils.writeHeaderMap(out,
                          headers);
        ParcelUtils.writeHeaderMap(out,
                          extraHeaders);
        
        out.writeInt(retries);
        out.writeInt(maxRetries);
        
        ParcelUtils.writeStringMap(out,
                          settings);
        
        ParcelUtils.writeStringMap(out,
                          metadata);
        out.writeByteArray(thumbnail);
        
        out.writeByteArray(payload);
        out.writeString(iconUrl);
        out.writeString(coverUrl);
        // token is the last value in both methods, so a new field appended after it must also be
        // read after token.
        out.writeString(token);
    }
    
}
