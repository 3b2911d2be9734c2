package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.launch.Loader;

/**
 * Stand-in for Fabric Loader's API: the members that the mod calls.
 */
public interface FabricLoader {

    static FabricLoader getInstance() {
        return Loader.INSTANCE;
    }

    /** {@code <game dir>/config}. */
    Path getConfigDir();

    /** Answers for "minecraft" and "fabricloader". */
    Optional<ModContainer> getModContainer(String id);
}
