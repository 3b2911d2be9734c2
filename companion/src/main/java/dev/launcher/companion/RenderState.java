/*
 * Per-frame camera helpers. skipBob reports whether view bobbing should be suppressed, and
 * fovScale returns the configured zoom factor while C is held. A mod instance must exist and the
 * matching option must be on for either to act.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Game;

import org.lwjgl.glfw.GLFW;

/**
 * Приближение по клавише C и отключение покачивания камеры.
 */
public final class RenderState {
    private static final int ZOOM_KEY = GLFW.GLFW_KEY_C;
    /**
     * This is a nesting count of handStart calls; bobbing is skipped only at depth zero.
     */
    private static int handDepth;

    private RenderState() {}

    public static void handStart() {
        handDepth++;
    }

    public static void handEnd() {
        if (handDepth > 0) {
            handDepth--;
        }
    }

    public static boolean skipBob() {
        var mod = CompanionMod.instance();
        return mod != null && mod.config().steadyCamera && handDepth == 0;
    }

    public static double fovScale() {
        var mod = CompanionMod.instance();
        if (mod == null || !mod.config().zoom) {
            return 1.0;
        }
        long window = Game.windowHandle();
        // При открытом экране клавиша идёт в ввод, а не в приближение.
        if (Game.anyScreenOpen() || window == 0L) {
            return 1.0;
        }
        return GLFW.glfwGetKey(window, ZOOM_KEY) == GLFW.GLFW_PRESS ? mod.config().zoomScale : 1.0;
    }
}
