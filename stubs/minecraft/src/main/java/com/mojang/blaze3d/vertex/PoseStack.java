package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Stand-in for the game's matrix stack: one pose, moved by the renderer. */
public class PoseStack {

    private final Matrix4f pose = new Matrix4f();

    public void translate(float x, float y, float z) {
        pose.translate(x, y, z);
    }

    /** True once anything moved the pose. */
    public boolean moved() {
        return !pose.equals(new Matrix4f());
    }
}
