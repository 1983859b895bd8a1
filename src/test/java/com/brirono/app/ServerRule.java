package com.brirono.app;

import com.brirono.stubserver.StandInServer;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server on a free loopback port for one test and points the app's server
 * setting (the system property jxly.server) at it.
 */
public class ServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() {
        server = StandInServer.start(0);
        System.setProperty("jxly.server", server.getBaseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("jxly.server");
        server.stop();
    }

    public StandInServer server() {
        return server;
    }

    public String baseUrl() {
        return server.getBaseUrl();
    }
}
