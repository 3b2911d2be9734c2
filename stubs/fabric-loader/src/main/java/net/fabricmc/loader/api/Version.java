package net.fabricmc.loader.api;

/** Stand-in for Fabric Loader's version. */
public interface Version {

    String getFriendlyString();
}
