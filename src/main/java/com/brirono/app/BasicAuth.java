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
        hp.b(username, "username");
        hp.b(password, "password");
        hp.b(charset, "charset");
        // The name and password are joined with a colon, so "u" and "p" give "u:p" before
        // encoding.
        String usernameAndPassword = username + ':' + password;
        String encoded = nv.e.a(usernameAndPassword, charset).a();
        return "Basic " + encoded;
    }
}
