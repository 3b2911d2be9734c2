/*
 * Starts a connection to host and port by building a class_642 entry named "Приглашение" with
 * address "host:port" (port 25565 gives "h:25565" for host h). The entry's own field_3761 string
 * is then parsed and passed, with a fresh class_442 and the client, to class_412.method_36877.
 */
package dev.launcher.companion.compat;

public final class GameCompat {

    private GameCompat() {
    }

    public static void connect(String host, int port) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        net.minecraft.class_642 info =
                new net.minecraft.class_642("Приглашение", host + ":" + port, false);
        net.minecraft.class_412.method_36877(
                new net.minecraft.class_442(),
                client,
                net.minecraft.class_639.method_2950(info.field_3761),
                info,
                false);
    }
}
