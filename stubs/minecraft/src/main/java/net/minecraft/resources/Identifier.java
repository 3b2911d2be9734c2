package net.minecraft.resources;

/** Stand-in for a namespaced id such as minecraft:overworld. */
public record Identifier(String namespace, String path) {

    public String getPath() {
        return path;
    }
}
