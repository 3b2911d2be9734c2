package net.minecraft.client.gui.components.toasts;

/** Stand-in for the toast manager: a shown toast is printed on the console. */
public class ToastManager {

    public void addToast(Toast toast) {
        System.out.println("[toast] " + toast);
    }
}
