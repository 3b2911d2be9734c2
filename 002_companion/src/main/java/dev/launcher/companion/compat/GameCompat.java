package dev.launcher.companion.compat;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * Version-specific game navigation.
 */
public final class GameCompat {
    private GameCompat() {}

    /**
     * Connects to the given server, with a fresh title screen as the parent
     * of the connect screen.
     */
    public static void connect(String host, int port) {
        class_310 client = class_310.method_1551();
        // The address is joined as host + ":" + port (port 25565 gives host + ":25565") and parsed
        // back from info, not built from host and port separately.
        class_642 info = new class_642(
                "Приглашение", host + ":" + port, false);
        class_412.method_36877(new class_442(), client,
                class_639.method_2950(info.field_3761), info);
    }
}
