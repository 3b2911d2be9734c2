package dev.launcher.companion;

import java.util.List;

/**
 * Как игра смотрится из лаунчера: плоские записи о её состоянии.
 */
public final class GameFacts {
    private GameFacts() {}

    /** Адрес сервера. */
    public record Address(String host, int port) {}

    public record Worn(String label, int percent) {}

    public record Effect(String name, int amplifier, int duration, boolean beneficial) {}

    public record NearPlayer(String nickname, double x, double y, double z, boolean self) {}

    /** Всё для оверлея. */
    public record Hud(
            int x,
            int y,
            int z,
            int ping,
            int armor,
            int nearby,
            List<Worn> worn,
            List<Effect> effects) {}
}
