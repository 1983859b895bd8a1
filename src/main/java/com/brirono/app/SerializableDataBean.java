/*
 * Jce struct whose 24 fields map to tags 0 through 23. writeTo writes every field under its tag,
 * skipping only the String and map fields it checks for null. readFrom reads the same tags back,
 * treating tags 0 to 3 and 5 to 7 as required and the rest as optional. Tags, not declaration
 * order, identify fields: lastTag, sessionKey, privateToken and privateSecret take tags 17 to 20
 * ahead of version and platform, and privateNonce is last.
 */
package com.brirono.app;

import java.util.HashMap;
import java.util.Map;

public final class SerializableDataBean extends JceStruct
{
    public int resultCode = 0; //int

    public String message = ""; //string

    public String token = ""; //string

    public String userId = ""; //string

    public String nickname = ""; //string

    public String avatarUrl = ""; //string

    public int level = 0; //int

    public byte[] payload = null; //binary

    public String region = ""; //string

    public String channel = ""; //string

    public Map<String, String> extras = null; //map

    public String description = ""; //string

    public long timestamp = 0L; //long

    public String sourceId = ""; //string

    public String targetId = ""; //string

    public String deviceId = ""; //string

    public long expireTime = 0L; //long

    public String sessionKey = ""; //string

    public String version = ""; //string

    public String platform = ""; //string

    /**
     * These private fields are serialized like the public ones but have no accessors in this
     * class.
     */
    private String lastTag = ""; //string

    private String privateToken = ""; //string

    private String privateSecret = ""; //string

    private String privateNonce = ""; //string

    @Override
    public final void writeTo(JceOutputStream output)
    {
        // Fields go out in ascending tag order; primitives and tags 1 to 3, 5 and 7 are written
        // with no null check.
        output.write(resultCode, 0);
        output.write(message, 1);
        output.write(token, 2);
        output.write(userId, 3);
        if (nickname != null)
            output.write(nickname, 4);
        output.write(avatarUrl, 5);
        output.write(level, 6);
        output.write(payload, 7);
        if (region != null)
            output.write(region, 8);
        if (channel != null)
            output.write(channel, 9);
        if (extras != null)
            output.write(extras, 10);
        if (description != null)
            output.write(description, 11);
        output.write(timestamp, 12);
        if (sourceId != null)
            output.write(sourceId, 13);
        if (targetId != null)
            output.write(targetId, 14);
        if (deviceId != null)
            output.write(deviceId, 15);
        output.write(expireTime, 16);
        if (lastTag != null)
            output.write(lastTag, 17);
        if (sessionKey != null)
            output.write(sessionKey, 18);
        if (privateToken != null)
            output.write(privateToken, 19);
        if (privateSecret != null)
            output.write(privateSecret, 20);
        if (version != null)
            output.write(version, 21);
        if (platform != null)
            output.write(platform, 22);
        if (privateNonce != null)
            output.write(privateNonce, 23);
    }

    @Override
    public final void readFrom(JceInputStream input)
    {
        // For primitives the current field value is passed as default and type hint, so when an
        // optional tag such as 12 or 16 is absent the field keeps its value.
        resultCode = input.read(resultCode, 0, true);
        message = input.readString(1, true);
        token = input.readString(2, true);
        userId = input.readString(3, true);
        nickname = input.readString(4, false);
        avatarUrl = input.readString(5, true);
        level = input.read(level, 6, true);
        payload = input.readBytes(7, true);
        region = input.readString(8, false);
        channel = input.readString(9, false);
        // defaultExtras is passed as a sample so the reader builds a map with String keys and
        // values.
        extras = (Map) input.read((Object) defaultExtras, 10, false);
        description = input.readString(11, false);
        timestamp = input.read(timestamp, 12, false);
        sourceId = input.readString(13, false);
        targetId = input.readString(14, false);
        deviceId = input.readString(15, false);
        expireTime = input.read(expireTime, 16, false);
        lastTag = input.readString(17, false);
        sessionKey = input.readString(18, false);
        privateToken = input.readString(19, false);
        privateSecret = input.readString(20, false);
        version = input.readString(21, false);
        platform = input.readString(22, false);
        privateNonce = input.readString(23, false);
    }

    private static byte[] placeholderBytes;
    static
    {
        placeholderBytes = new byte[1];
        placeholderBytes[0] = 0;
    }

    // Template passed to the reader for the map field (tag 10)
    private static Map<String, String> defaultExtras;
    static
    {
        // Its one entry serves only as the type sample for keys and values.
        defaultExtras = new HashMap<String, String>();
        defaultExtras.put("", "");
    }

}
