/*
 * Reads neo_config.properties from the classpath on the first getInstance call and answers opId
 * and gameId from it. A missing or unreadable file makes that call throw IllegalStateException,
 * and a key absent from the file gives null.
 */
package com.fenlevo.neosdk.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The game's settings, read once from neo_config.properties.
 */
public class NeoData {

    private static NeoData instance;
    private final Properties config = new Properties();

    private NeoData() {
        try (InputStream in = NeoData.class.getClassLoader().getResourceAsStream("neo_config.properties")) {
            config.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("neo_config.properties cannot be read", e);
        }
    }

    public static synchronized NeoData getInstance() {
        if (instance == null) {
            // If the constructor throws, instance stays null, so a later call tries the file
            // again.
            instance = new NeoData();
        }
        return instance;
    }

    public String getOpId() {
        return config.getProperty("opId");
    }

    public String getGameId() {
        return config.getProperty("gameId");
    }
}
