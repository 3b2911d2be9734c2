// Part of the Fabric Loader stand-in (stubs/fabric-loader), not Fabric Loader itself.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines the game's and the mods' classes itself, each passed through the mixin transformer;
 * everything else (the JDK, libraries, this loader) comes from the parent.
 */
final class GameClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    private final List<String> prefixes;
    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, List<String> prefixes, IMixinTransformer transformer) {
        super("game", parent);
        this.prefixes = prefixes;
        this.transformer = transformer;
    }

    private boolean ours(String name) {
        return prefixes.stream().anyMatch(name::startsWith);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!ours(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = read(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** The untransformed bytes of a class on the class path, or null. */
    static byte[] read(String name) {
        try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
