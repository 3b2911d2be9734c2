/*
 * Opens a GLFW window with no graphics context, fixed at 854x480 and GUI scale 2, whose key,
 * character, click and scroll callbacks go straight to the open screen; unlike the game, a missing
 * display gives handle 0, and every method then skips GLFW.
 */
package com.mojang.blaze3d.platform;

import static org.lwjgl.glfw.GLFW.*;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Stand-in for the game window: with DISPLAY set, a real GLFW window without a graphics context,
 * whose input goes to the open screen; without DISPLAY, no window and a handle of 0.
 */
public final class Window {

    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int SCALE = 2;

    private final long handle;

    private Window(long handle) {
        this.handle = handle;
    }

    /** A window without a handle, for a game that has no display. */
    public static Window none() {
        return new Window(0L);
    }

    public static Window open(Minecraft minecraft) {
        if (System.getenv("DISPLAY") == null || !glfwInit()) {
            return none();
        }
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        glfwWindowHint(GLFW_RESIZABLE, GLFW_FALSE);
        long handle = glfwCreateWindow(WIDTH, HEIGHT, "Minecraft", 0L, 0L);
        if (handle == 0L) {
            return none();
        }
        Window window = new Window(handle);
        glfwSetKeyCallback(handle, (win, key, scancode, action, mods) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null && action != GLFW_RELEASE) {
                screen.keyPressed(new KeyEvent(key, scancode, mods));
            }
        });
        glfwSetCharCallback(handle, (win, codepoint) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null) {
                screen.charTyped(new CharacterEvent(codepoint, 0));
            }
        });
        glfwSetMouseButtonCallback(handle, (win, button, action, mods) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null && action == GLFW_PRESS) {
                // Clicks are never marked as double here, unlike the game.
                screen.mouseClicked(new MouseButtonEvent(window.mouseX(), window.mouseY(), button), false);
            }
        });
        glfwSetScrollCallback(handle, (win, dx, dy) -> {
            Screen screen = minecraft.gui.screen();
            if (screen != null) {
                screen.mouseScrolled(window.mouseX(), window.mouseY(), dx, dy);
            }
        });
        glfwShowWindow(handle);
        System.out.println("window opened");
        return window;
    }

    public long handle() {
        return handle;
    }

    public int guiWidth() {
        return WIDTH / SCALE;
    }

    public int guiHeight() {
        return HEIGHT / SCALE;
    }

    /** The cursor in GUI coordinates. */
    public double mouseX() {
        return cursor()[0] / SCALE;
    }

    public double mouseY() {
        return cursor()[1] / SCALE;
    }

    private double[] cursor() {
        double[] x = new double[1];
        double[] y = new double[1];
        if (handle != 0L) {
            glfwGetCursorPos(handle, x, y);
        }
        return new double[] {x[0], y[0]};
    }

    public void pollEvents() {
        if (handle != 0L) {
            glfwPollEvents();
        }
    }

    public void close() {
        if (handle != 0L) {
            glfwDestroyWindow(handle);
            glfwTerminate();
        }
    }
}
