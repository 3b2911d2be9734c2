package net.fabricmc.api;

/**
 * Stand-in for Fabric Loader's client entrypoint: the launch calls it once for each class named
 * under "client" in fabric.mod.json.
 */
public interface ClientModInitializer {

    void onInitializeClient();
}
