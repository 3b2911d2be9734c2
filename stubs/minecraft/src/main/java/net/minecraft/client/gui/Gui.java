package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;

/** Stand-in for the client's GUI: the open screen, the toasts and the HUD. */
public class Gui {

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private final ToastManager toasts = new ToastManager();
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Opens a screen (null closes it) and runs its init with the GUI size. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(minecraft.getWindow().guiWidth(), minecraft.getWindow().guiHeight());
        }
    }

    public ToastManager toastManager() {
        return toasts;
    }
}
