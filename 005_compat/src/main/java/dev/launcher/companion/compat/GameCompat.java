package dev.launcher.companion.compat;

import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

/**
 * Подключение к серверу через ConnectScreen (class_412); родительский экран — TitleScreen (class_442),
 * адрес разбирается через ServerAddress (class_639).
 */
public final class GameCompat {
    private GameCompat() {}

    /** Подключиться к заданному адресу. */
    public static void connect(String host, int port) {
        class_310 mc = class_310.method_1551();
        // Host and port are joined into one host:port string here, and the call below parses the
        // address back out of this entry.
        class_642 info = new class_642("Приглашение", host + ":" + port, class_642.class_8678.field_45611);
        // A new TitleScreen is the parent, so backing out of the connect screen lands on the title
        // menu.
        class_412.method_36877(new class_442(), mc, class_639.method_2950(info.field_3761), info, false);
    }
}
