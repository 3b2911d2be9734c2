package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's mod container. */
public interface ModContainer {

    ModMetadata getMetadata();
}
