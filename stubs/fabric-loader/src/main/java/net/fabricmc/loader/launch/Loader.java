// Part of the Fabric Loader stand-in (stubs/fabric-loader), not Fabric Loader itself.
package net.fabricmc.loader.launch;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Stand-in for Fabric Loader's loader object. The game dir comes from the system property
 * {@code fabric.gameDir}, which {@link Launch} sets from {@code --gameDir}.
 */
public final class Loader implements FabricLoader {

    public static final Loader INSTANCE = new Loader();

    /** This stand-in's own version, given for "fabricloader". */
    public static final String VERSION = "0.17.3";

    private Loader() {
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", ".")).toAbsolutePath().normalize();
    }

    @Override
    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return switch (id) {
            case "minecraft" -> Optional.of(container(gameVersion()));
            case "fabricloader" -> Optional.of(container(VERSION));
            default -> Optional.empty();
        };
    }

    private static ModContainer container(String version) {
        return () -> () -> () -> version;
    }

    /** The game's version, read from the version.json that the game ships, as Fabric does. */
    private static String gameVersion() {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("version.json")) {
            if (in == null) {
                return "unknown";
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().get("id").getAsString();
        } catch (IOException | RuntimeException e) {
            return "unknown";
        }
    }
}
