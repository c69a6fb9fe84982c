package com.anythink.core.config;

/**
 * An app's settings: the host and port of the SDK's socket server.
 */
public class AppConfig {
    private final String host;
    private final int port;

    public AppConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
