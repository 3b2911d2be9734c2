/*
 * Draws a small translucent text box in a screen corner. Rows are chosen from the current game
 * facts according to the overlay toggles in the config. render builds an ordered list of text
 * rows, each with its own ARGB color: coordinates, ping, nearby count, armor, low-durability
 * items, then effects. It draws nothing when there is no mod instance, the overlay is off, there
 * are no facts, or no rows. draw sizes the box to the widest row and stacks the rows downward.
 * Text is left-aligned in left corners and right-aligned in right corners.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Canvas;
import dev.launcher.companion.compat.Game;

import java.util.ArrayList;
import java.util.List;

/**
 * Оверлей поверх мира: координаты, пинг, игроки рядом, броня и эффекты.
 */
public final class HudRenderer {
    private static final int PAD = 4;
    /**
     * Each row is 10 pixels tall. PAD is the margin around the box and inside it.
     */
    private static final int LINE = 10;
    private static final int COLOR_TEXT = 0xFFE0E0E0;
    private static final int COLOR_GOOD = 0xFF7FD97F;
    private static final int COLOR_WARN = 0xFFE8C26A;
    private static final int COLOR_BAD = 0xFFE07A7A;
    /**
     * The high byte is alpha, so 0x60 gives semi-transparent black behind the text.
     */
    private static final int COLOR_BACK = 0x60000000;
    /**
     * Items at 20 percent or below get a warning row; 21 and above are skipped.
     */
    private static final int DURABILITY_WARN_PERCENT = 20;

    private HudRenderer() {}

    private record Row(String text, int color) {}

    /** Рисует оверлей, если он включён в настройках. */
    public static void render(Canvas context) {
        var mod = CompanionMod.instance();
        if (mod == null) {
            return;
        }
        var config = mod.config();
        if (!config.hud) {
            return;
        }
        var facts = Game.hud(config);
        if (facts == null) {
            return;
        }
        List<Row> rows = new ArrayList<>();
        if (config.hudCoords) {
            rows.add(new Row(facts.x() + " " + facts.y() + " " + facts.z(), COLOR_TEXT));
        }
        // A negative ping produces no row.
        if (config.hudPing && facts.ping() >= 0) {
            rows.add(new Row(facts.ping() + " мс", pingColor(facts.ping())));
        }
        // «Никого» пишем, только когда своего сервера нет.
        if (config.hudPlayers && facts.nearby() > 0) {
            rows.add(new Row("рядом " + facts.nearby(), COLOR_GOOD));
        } else if (config.hudPlayers && facts.nearby() == 0 && !Game.serverPresent()) {
            rows.add(new Row("рядом никого", COLOR_TEXT));
        }
        if (config.hudArmor) {
            // Проценты показываем только у почти сломанных вещей.
            rows.add(new Row("броня " + facts.armor(), COLOR_TEXT));
            for (var worn : facts.worn()) {
                if (worn.percent() > DURABILITY_WARN_PERCENT) {
                    continue;
                }
                rows.add(new Row(worn.label() + ": " + worn.percent() + "%", COLOR_BAD));
            }
        }
        if (config.hudEffects) {
            for (var effect : facts.effects()) {
                var name = effect.name();
                if (effect.amplifier() > 0) {
                    name += " " + roman(effect.amplifier() + 1);
                }
                rows.add(new Row(name + " " + time(effect.duration()), effect.beneficial() ? COLOR_GOOD : COLOR_BAD));
            }
        }
        if (rows.isEmpty()) {
            return;
        }
        draw(context, config.hudCorner, rows);
    }

    private static void draw(Canvas context, String corner, List<Row> rows) {
        int width = 0;
        for (var row : rows) {
            width = Math.max(width, Canvas.textWidth(row.text()));
        }
        int boxWidth = width + PAD * 2;
        // Three rows give 3*10 + 8 - 2 = 36 pixels.
        int boxHeight = rows.size() * LINE + PAD * 2 - 2;
        int screenWidth = context.width();
        int screenHeight = context.height();

        // Only the "Right" suffix and the "bottom" prefix are checked, so any other corner string
        // falls back to the left and top edges.
        boolean right = corner.endsWith("Right");
        boolean bottom = corner.startsWith("bottom");
        int x = right ? screenWidth - boxWidth - PAD : PAD;
        // Снизу оставляем место под хотбар.
        int y = bottom ? screenHeight - boxHeight - 40 : PAD;

        context.fill(x, y, x + boxWidth, y + boxHeight, COLOR_BACK);
        int textY = y + PAD;
        for (var row : rows) {
            // In right corners each row is shifted so its right edge sits PAD inside the box.
            int textX = right ? x + boxWidth - PAD - Canvas.textWidth(row.text()) : x + PAD;
            context.text(row.text(), textX, textY, row.color());
            textY += LINE;
        }
    }

    private static int pingColor(int ping) {
        if (ping < 100) {
            return COLOR_GOOD;
        }
        // Below 100 ms is good, 100 to 249 is a warning, and 250 or more is bad.
        return ping < 250 ? COLOR_WARN : COLOR_BAD;
    }

    private static String roman(int level) {
        return switch (level) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            // Levels above V are printed as plain digits.
            default -> String.valueOf(level);
        };
    }

    private static String time(int ticks) {
        int seconds = ticks / 20;
        // At 20 ticks per second, 1234 ticks is 61 s, which shows as "1:01".
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }
}
