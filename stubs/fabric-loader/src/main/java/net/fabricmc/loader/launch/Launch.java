// Part of the Fabric Loader stand-in (stubs/fabric-loader), not Fabric Loader itself.
package net.fabricmc.loader.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Fabric Loader's client launch: finds every fabric.mod.json on the class path,
 * registers its mixin configs with the Mixin library, loads the game and the mods through a class
 * loader that applies the mixins, calls the "client" entrypoints, then runs the game's main.
 *
 * <p>Arguments are the game's; {@code --gameDir DIR} also sets the loader's game dir.
 */
public final class Launch {

    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        for (int i = 0; i + 1 < args.length; i++) {
            if ("--gameDir".equals(args[i])) {
                System.setProperty("fabric.gameDir", args[i + 1]);
            }
        }

        List<String> entrypoints = new ArrayList<>();
        List<String> configs = new ArrayList<>();
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject points = mod.getAsJsonObject("entrypoints");
                if (points != null && points.has("client")) {
                    points.getAsJsonArray("client").forEach(point -> entrypoints.add(name(point, "value")));
                }
                JsonArray mixins = mod.getAsJsonArray("mixins");
                if (mixins != null) {
                    mixins.forEach(config -> configs.add(name(config, "config")));
                }
            }
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        // gotoPhase is package-private in the Mixin library.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.transformerFactory.createTransformer();

        List<String> prefixes = new ArrayList<>(List.of("net.minecraft.", "com.mojang."));
        for (String entrypoint : entrypoints) {
            prefixes.add(entrypoint.substring(0, entrypoint.lastIndexOf('.') + 1));
        }
        GameClassLoader loader = new GameClassLoader(ClassLoader.getSystemClassLoader(), prefixes, transformer);
        MixinService.gameLoader = loader;
        Thread.currentThread().setContextClassLoader(loader);

        try {
            for (String entrypoint : entrypoints) {
                ((ClientModInitializer) loader.loadClass(entrypoint).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
            loader.loadClass(GAME_MAIN).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** An entry is either a plain string or an object holding it under {@code key}. */
    private static String name(JsonElement entry, String key) {
        return entry.isJsonObject() ? entry.getAsJsonObject().get(key).getAsString() : entry.getAsString();
    }
}
