/*
 * Serializes one account record through a tagged stream. writeTo emits each field under a fixed
 * tag from 0 to 7, and readFrom reads the same tags back, so the numbers in both methods must stay
 * paired. Null strings and a null attributes map are skipped on write.
 */
package com.brirono.app;

import java.util.HashMap;
import java.util.Map;

public final class ConfigData extends JceStruct {
    public long userId = 0L;
    public byte flag = 0;
    public String account = "";
    public String nickname = "";
    public String avatarUrl = "";
    public Map<String, String> attributes = null;
    private String token = "";
    public boolean enabled = true;
    // prototype telling the reader which map type to decode
    private static Map<String, String> defaults = new HashMap<>();
    
    static {
        defaults.put("", "");
    }
    
    @Override
    public final void writeTo(JceOutputStream output) {
        output.write(userId, 0);
        output.write(flag, 1);
        String str = account;
        if (str != null) {
            output.write(str, 2);
        }
        str = nickname;
        if (str != null) {
            output.write(str, 3);
        }
        str = avatarUrl;
        if (str != null) {
            output.write(str, 4);
        }
        if (attributes != null) {
            output.write(attributes, 5);
        }
        str = token;
        if (str != null) {
            output.write(str, 6);
        }
        output.write(enabled, 7);
    }
    
    @Override
    public final void readFrom(JceInputStream input) {
        // Only tags 0 and 1 are read as required (third argument true); tags 2 to 7 are read as
        // optional.
        userId = input.read(userId, 0, true);
        flag = input.read(flag, 1, true);
        account = input.readString(2, false);
        nickname = input.readString(3, false);
        avatarUrl = input.readString(4, false);
        
        attributes = (Map<String, String>) input.read((Object) defaults, 5, false);
        
        token = input.readString(6, false);
        enabled = input.readBoolean(7, false);
    }
}
