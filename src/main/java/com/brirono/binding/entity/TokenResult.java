package com.brirono.binding.entity;

/**
 * Answer of the sign-in calls: a numeric code (0 success) and the user's token.
 */
public class TokenResult {
    private int code;
    private String msg;
    private TokenData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public TokenData getData() {
        return data;
    }

    public static class TokenData {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
