/*
 * Holds the overlay's feature toggles, read from a JSON file in the Fabric config directory by
 * load() and written back by save(). load() starts from the field initializers and replaces only
 * keys present as JSON primitives. A read or parse failure stops loading at that point: fields
 * already read keep their file values and the rest keep defaults. nextCorner() and cornerLabel()
 * share the same four corner strings held in hudCorner.
 */
package dev.launcher.companion;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Toggles for every overlay feature. Missing keys fall back to the
 * defaults below, so a client holding an older file keeps working.
 */
public final class CompanionConfig {
    /**
     * Resolved against the Fabric config directory on each path() call, never cached.
     */
    private static final String FILE = "launcher-companion.json";

    // --- overlay ----------------------------------------------------------------------
    public boolean hud;
    public boolean hudCoords = true;
    public boolean hudPing = true;
    public boolean hudArmor = true;
    public boolean hudEffects = true;
    public boolean hudPlayers = true;
    /** Which screen corner the whole HUD sticks to. */
    public String hudCorner = "topLeft";

    // --- camera -----------------------------------------------------------------------
    public boolean deathPoints = true;
    /**
     * No initializer, so this defaults to false, as do hud and quietGame.
     */
    public boolean steadyCamera;
    public boolean zoom = true;
    /** Zoom scale factor. */
    public double zoomScale = 0.25;

    // --- safety -----------------------------------------------------------------------
    /** Rejoin the same server automatically after a dropped connection. */
    public boolean autoReconnect = true;

    // --- misc -------------------------------------------------------------------------
    public boolean quietGame;
    /** Show other mod users' cosmetics. */
    public boolean cosmetics = true;

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    public static CompanionConfig load() {
        CompanionConfig config = new CompanionConfig();
        Path file = path();
        // A missing file yields pure defaults and is not created here; only save() writes it.
        if (!Files.exists(file)) return config;
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // Each current field value doubles as the fallback, so an absent key, JSON null,
            // object or array keeps the default. Gson parses a string primitive with
            // Boolean.parseBoolean, so "yes" reads as false rather than falling back.
            config.hud = bool(json, "hud", config.hud);
            config.hudCoords = bool(json, "hudCoords", config.hudCoords);
            config.hudPing = bool(json, "hudPing", config.hudPing);
            config.hudArmor = bool(json, "hudArmor", config.hudArmor);
            config.hudEffects = bool(json, "hudEffects", config.hudEffects);
            config.hudPlayers = bool(json, "hudPlayers", config.hudPlayers);
            config.deathPoints = bool(json, "deathPoints", config.deathPoints);
            config.steadyCamera = bool(json, "steadyCamera", config.steadyCamera);
            config.zoom = bool(json, "zoom", config.zoom);
            config.autoReconnect = bool(json, "autoReconnect", config.autoReconnect);
            config.quietGame = bool(json, "quietGame", config.quietGame);
            config.cosmetics = bool(json, "cosmetics", config.cosmetics);
            // Read after all booleans; a non-numeric string here throws, which is caught below and
            // leaves zoomScale and hudCorner at defaults while the booleans keep their file
            // values.
            if (json.has("zoomScale") && json.get("zoomScale").isJsonPrimitive()) {
                config.zoomScale = json.get("zoomScale").getAsDouble();
            }
            // Any string is accepted; cornerLabel() and nextCorner() treat an unknown one like
            // "topLeft".
            if (json.has("hudCorner") && json.get("hudCorner").isJsonPrimitive()) {
                config.hudCorner = json.get("hudCorner").getAsString();
            }
        } catch (IOException | RuntimeException e) {
            // Corrupt config: keep defaults, overwrite on next save.
        }
        return config;
    }

    /**
     * Writes every field, so a file saved here has no missing keys on the next load.
     */
    public void save() {
        JsonObject json = new JsonObject();
        json.addProperty("hud", hud);
        json.addProperty("hudCoords", hudCoords);
        json.addProperty("hudPing", hudPing);
        json.addProperty("hudArmor", hudArmor);
        json.addProperty("hudEffects", hudEffects);
        json.addProperty("hudPlayers", hudPlayers);
        json.addProperty("hudCorner", hudCorner);
        json.addProperty("deathPoints", deathPoints);
        json.addProperty("steadyCamera", steadyCamera);
        json.addProperty("zoom", zoom);
        json.addProperty("zoomScale", zoomScale);
        json.addProperty("autoReconnect", autoReconnect);
        json.addProperty("quietGame", quietGame);
        json.addProperty("cosmetics", cosmetics);
        try {
            // The parent directory is created first so the first save works on a fresh install;
            // any failure silently leaves the old file or none.
            Files.createDirectories(path().getParent());
            Files.writeString(path(), json.toString());
        } catch (IOException e) {
            // Not persisting a toggle is not worth crashing the game for.
        }
    }

    /** Steps to the next corner; the order is the on-screen clockwise order. */
    public void nextCorner() {
        // Cycles topLeft, topRight, bottomRight, bottomLeft and back; bottomLeft and any unknown
        // value such as "center" both land on topLeft through default.
        hudCorner = switch (hudCorner) {
            case "topLeft" -> "topRight";
            case "topRight" -> "bottomRight";
            case "bottomRight" -> "bottomLeft";
            default -> "topLeft";
        };
    }

    /** Russian name of the current corner. */
    public String cornerLabel() {
        // The default branch covers "topLeft" and any unrecognized value, matching how
        // nextCorner() treats them.
        return switch (hudCorner) {
            case "topRight" -> "справа вверху";
            case "bottomRight" -> "справа внизу";
            case "bottomLeft" -> "слева внизу";
            default -> "слева вверху";
        };
    }

    /**
     * Gives the fallback unless the key holds a primitive; with the key absent, has() is false, so
     * get() is never reached.
     */
    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }
}
