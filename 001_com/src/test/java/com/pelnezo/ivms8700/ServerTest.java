package com.pelnezo.ivms8700;

import org.junit.After;
import org.junit.Before;

import platformserver.PlatformServer;

/** Base of the tests that run against the platform server stand-in: a server on a free local port for each test. */
public abstract class ServerTest {
    protected PlatformServer server;

    @Before
    public void startServer() {
        server = PlatformServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
