package dev.launcher.companion;

import dev.launcher.companion.compat.Game;

import org.lwjgl.glfw.GLFW;

/**
 * Сочетание Shift+Tab для оверлея, опросом клавиш через GLFW.
 */
public final class KeyBindings {
    private static boolean wasPressed;

    private KeyBindings() {}

    /** Регистрировать нечего: клавиши опрашиваются через GLFW напрямую. */
    public static void register() {}

    /**
     * Срабатывает один раз на нажатие Tab, если в этот момент зажат Shift.
     */
    public static boolean wasOverlayPressed() {
        long window = Game.windowHandle();
        if (window == 0L) {
            return false;
        }
        boolean tab = isDown(window, GLFW.GLFW_KEY_TAB);
        boolean shift = isDown(window, GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
        boolean triggered = tab && !wasPressed && shift;
        wasPressed = tab;
        return triggered;
    }

    private static boolean isDown(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }
}
