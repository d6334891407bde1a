/*
 * Holds the mod's settings, loaded lazily on the first call to settings() and cached for the rest
 * of the run, defaults included.
 */
package com.misatra.configswitch.config;

import com.misatra.configswitch.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's own settings, read once from config/configswitch.json.
 */
public final class ModConfig {

    /**
     * Read from and written to the file as JSON with Gson.
     */
    public record Settings(int maxBackupCount) {}

    private static final Settings DEFAULT = new Settings(10);
    private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first settings() call; synchronized, so the file is read only once.
     */
    private static Settings settings;

    private ModConfig() {
    }

    public static synchronized Settings settings() {
        if (settings == null) {
            settings = load(FabricLoader.getInstance().getConfigDir().resolve("configswitch.json"));
        }
        return settings;
    }

    /**
     * A missing file is written with the defaults; an unreadable one is logged and the defaults
     * are used.
     */
    static Settings load(Path file) {
        if (!Files.exists(file)) {
            try {
                // Writes the defaults so the file exists for editing; a failed write still returns
                // the defaults.
                Files.writeString(file, gson.toJson(DEFAULT));
            } catch (IOException e) {
                Log.warn("Could not write default settings to {}", file, e);
            }
            return DEFAULT;
        }
        try {
            Settings read = gson.fromJson(Files.readString(file), Settings.class);
            // An empty file makes Gson return null, which also falls back to the defaults.
            return read != null ? read : DEFAULT;
        } catch (IOException | RuntimeException e) {
            // Malformed JSON surfaces as a RuntimeException and is caught here along with I/O
            // errors.
            Log.warn("Unreadable settings {}, using defaults", file, e);
            return DEFAULT;
        }
    }
}
