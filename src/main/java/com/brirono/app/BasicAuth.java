/*
 * Builds an HTTP Basic Authorization value: username and password, after null checks, are joined
 * as "username:password", encoded with the given charset, base64-encoded and prefixed with "Basic
 * ".
 */
package com.brirono.app;

import java.nio.charset.Charset;

public final class BasicAuth
{
    static
    {
        new BasicAuth();
    }

    private BasicAuth()
    {
    }

    public static final String basic(String username, String password, Charset charset)
    {
        NullChecks.checkParameterNotNull(username, "username");
        NullChecks.checkParameterNotNull(password, "password");
        NullChecks.checkParameterNotNull(charset, "charset");
        String usernameAndPassword = username + ':' + password;
        String encoded = new DataBuffer().writeString(usernameAndPassword, charset).base64();
        return "Basic " + encoded;
    }
}
