package dev.launcher.companion;

import dev.launcher.companion.compat.Game;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Косметика из частиц над игроками: тропа за ногами и аура вокруг. Рисование пока выключено.
 */
public final class CosmeticRenderer {

    /** Рисование косметики включено? */
    public static final boolean ENABLED = false;

    /** Период тропы, в тиках. */
    private static final int TRAIL_EVERY = 2;
    /** Период ауры, в тиках. */
    private static final int AURA_EVERY = 4;
    /** Больше игроков за тик не рисуем. */
    private static final int MAX_PLAYERS = 12;
    /** Смещение за тик, меньше которого игрок считается стоящим. */
    private static final double MOVING = 0.04;

    private CosmeticRenderer() {
    }

    // Позиции с прошлого тика — по ним считаем, двигался ли игрок.
    private static final Map<String, double[]> lastSeen = new HashMap<>();
    private static int tick;

    /** Вызов из {@code CompanionMod#onClientTick} каждый тик клиента. */
    public static void render(CompanionMod mod) {
        if (!mod.config().cosmetics) {
            return;
        }
        tick++;
        // Свой игрок — не «рядом»: о нём не спрашиваем и над ним не рисуем.
        List<GameFacts.NearPlayer> nearby = Game.nearbyPlayers().stream().filter(player -> !player.self()).toList();
        // Спрашиваем каждый тик: паузы между запросами Cosmetics считает сам.
        mod.cosmetics().ask(nearby, mod.bridge());
        if (!ENABLED) {
            return;
        }
        int drawn = 0;
        for (GameFacts.NearPlayer player : nearby) {
            Cosmetics.Look look = mod.cosmetics().lookOf(player.nickname());
            if (look == null || look.isEmpty()) {
                continue;
            }
            if (++drawn > MAX_PLAYERS) {
                break;
            }
            // advance runs every tick, so "moving" always compares with the previous tick.
            boolean moving = advance(player);
            if (look.trail() != null && moving && tick % TRAIL_EVERY == 0) {
                trail(look.trail(), player);
            }
            if (look.aura() != null && tick % AURA_EVERY == 0) {
                aura(look.aura(), player);
            }
        }
    }

    /** Движется ли игрок — по смещению от прошлого тика. Новых ещё не считаем движущимися. */
    private static boolean advance(GameFacts.NearPlayer player) {
        String key = player.nickname().toLowerCase(Locale.ROOT);
        // put returns the previous position. The first sighting only stores one and reports not
        // moving.
        double[] before = lastSeen.put(key, new double[]{player.x(), player.y(), player.z()});
        if (before == null) {
            return false;
        }
        double dx = player.x() - before[0];
        double dz = player.z() - before[2];
        // Only horizontal movement counts, and squares are compared to avoid a square root. With
        // MOVING 0.04 the threshold is 0.0016, so dx = dz = 0.03 gives 0.0018 and counts as
        // moving.
        return dx * dx + dz * dz > MOVING * MOVING;
    }

    /** Тропа — частица за ногами, у самой земли. */
    private static void trail(String particle, GameFacts.NearPlayer player) {
        double spread = 0.25;
        Game.spawnParticle(particle,
                player.x() + offset(spread),
                player.y() + 0.1,
                player.z() + offset(spread),
                0.0, 0.01, 0.0);
    }

    /** Аура — две частицы по кругу на уровне груди. */
    private static void aura(String particle, GameFacts.NearPlayer player) {
        double radius = 0.7;
        // One full turn every 80 ticks. At tick 20 the angle is π/2.
        double angle = (tick % 80 / 80.0) * Math.PI * 2;
        for (int i = 0; i < 2; i++) {
            // The second particle sits opposite the first, half a turn away.
            double at = angle + i * Math.PI;
            Game.spawnParticle(particle,
                    player.x() + Math.cos(at) * radius,
                    player.y() + 1.0,
                    player.z() + Math.sin(at) * radius,
                    0.0, 0.01, 0.0);
        }
    }

    private static double offset(double spread) {
        // Math.random is in [0, 1), so the result is in [-spread/2, spread/2).
        return (Math.random() - 0.5) * spread;
    }

    /** Забываем запомненные позиции — при смене сервера они уже не нужны. */
    public static void reset() {
        lastSeen.clear();
    }
}
