/*
 * Static bridge between the companion and the running game client: each method fetches the client
 * singleton anew through client() and reads or changes its current screen, world, player,
 * integrated server or clipboard. Queries return neutral values such as null, "", 0, -1 or an
 * empty list when the world, player or server is absent. canOpenPanel is the gate for openPanel,
 * while closePanel clears whatever screen is set. hud assembles a GameFacts.Hud snapshot according
 * to CompanionConfig flags, and connect defers to GameCompat. onClient is the only method here
 * that hands work to the client's execute method.
 */
package dev.launcher.companion.compat;

import dev.launcher.companion.CompanionConfig;
import dev.launcher.companion.CompanionMod;
import dev.launcher.companion.GameFacts;
import dev.launcher.companion.LanHost;
import dev.launcher.companion.OverlayScreen;

import java.util.ArrayList;
import java.util.List;

public final class Game {

    private Game() {
    }

    private static net.minecraft.class_310 client() {
        return net.minecraft.class_310.method_1551();
    }

    public static void onClient(Runnable action) {
        client().execute(action);
    }

    /**
     * Returns null both when no screen is set and when a screen of another type is open.
     */
    public static OverlayScreen currentPanel() {
        net.minecraft.class_437 screen = client().field_1755;
        return screen instanceof OverlayScreen ? (OverlayScreen) screen : null;
    }

    public static boolean panelOpen() {
        return currentPanel() != null;
    }

    /** Можно ли открыть пульт: без экрана, из главного меню или из списка серверов. */
    public static boolean canOpenPanel() {
        net.minecraft.class_437 screen = client().field_1755;
        // Any other screen type that is set makes this false.
        return screen == null
                || screen instanceof net.minecraft.class_442
                || screen instanceof net.minecraft.class_500;
    }

    public static void openPanel(CompanionMod mod) {
        // A new OverlayScreen is created on each call, and canOpenPanel is not checked here, so
        // callers must check it first.
        client().method_1507(new OverlayScreen(mod));
    }

    public static void closePanel() {
        // Passes null to the same call that openPanel uses, without checking that the current
        // screen is the panel.
        client().method_1507(null);
    }

    public static boolean anyScreenOpen() {
        return client().field_1755 != null;
    }

    public static boolean onDisconnectedScreen() {
        return client().field_1755 instanceof net.minecraft.class_419;
    }

    public static long windowHandle() {
        net.minecraft.class_1041 window = client().method_22683();
        // Returns 0 when the client has no window object.
        return window == null ? 0L : window.method_4490();
    }

    public static String clipboard() {
        return client().field_1774.method_1460();
    }

    public static void setClipboard(String text) {
        client().field_1774.method_1455(text);
    }

    public static void toast(String title, String body) {
        client().method_1566().method_1999(new net.minecraft.class_370(
                net.minecraft.class_370.class_371.field_36445,
                net.minecraft.class_2561.method_43470(title),
                net.minecraft.class_2561.method_43470(body)));
    }

    public static void connect(String host, int port) {
        GameCompat.connect(host, port);
    }

    public static String currentServerAddress() {
        net.minecraft.class_642 entry = client().method_1558();
        // Returns the entry's field_3761, the same string GameCompat parses, or null when
        // method_1558 yields no entry.
        return entry == null ? null : entry.field_3761;
    }

    public static GameFacts.Address parseAddress(String raw) {
        // No null or format check is made here, so bad input behaves however class_639.method_2950
        // handles it.
        net.minecraft.class_639 parsed = net.minecraft.class_639.method_2950(raw);
        return new GameFacts.Address(parsed.method_2952(), parsed.method_2954());
    }

    public static boolean playerDead() {
        net.minecraft.class_746 player = client().field_1724;
        return player != null && player.method_29504();
    }

    public static int[] playerPos() {
        net.minecraft.class_746 player = client().field_1724;
        // Both a player and a world are required; otherwise the result is null, which hud turns
        // into 0, 0, 0.
        if (player == null || client().field_1687 == null) {
            return null;
        }
        net.minecraft.class_2338 pos = player.method_24515();
        return new int[]{pos.method_10263(), pos.method_10264(), pos.method_10260()};
    }

    public static String dimensionPath() {
        return client().field_1687 == null
                ? ""
                : client().field_1687.method_27983().method_29177().method_12832();
    }

    public static boolean worldReady() {
        // True only when the client holds a MinecraftServer as well as a world and a player.
        return client().method_1576() != null
                && client().field_1687 != null
                && client().field_1724 != null;
    }

    public static boolean serverPresent() {
        return client().method_1576() != null;
    }

    public static String worldFolder() {
        net.minecraft.server.MinecraftServer server = client().method_1576();
        if (server == null) {
            return "";
        }
        java.nio.file.Path root = server.method_27050(net.minecraft.class_5218.field_24188);
        java.nio.file.Path folder = root.getFileName();
        // A root ending in "." needs the parent's name: "saves/New World/." gives "." here, so the
        // parent "saves/New World" yields "New World", while "saves/New World" yields "New World"
        // directly.
        if (folder == null || folder.toString().isEmpty() || ".".equals(folder.toString())) {
            java.nio.file.Path parent = root.getParent();
            folder = parent == null ? null : parent.getFileName();
        }
        return folder == null ? "" : folder.toString();
    }

    public static boolean worldPublished() {
        net.minecraft.server.MinecraftServer server = client().method_1576();
        return server != null && server.method_3860();
    }

    public static int serverPort() {
        net.minecraft.server.MinecraftServer server = client().method_1576();
        return server == null ? 0 : server.method_3756();
    }

    public static void allowOfflinePlayers() {
        net.minecraft.server.MinecraftServer server = client().method_1576();
        if (server != null) {
            // Without a server this does nothing; otherwise it calls method_3864 with false.
            server.method_3864(false);
        }
    }

    public static boolean publishWorld(int port, boolean cheats) {
        net.minecraft.server.MinecraftServer server = client().method_1576();
        if (server == null) {
            return false;
        }
        // Returns false without a server; otherwise it returns what method_3763 reports, given a
        // value read through method_27728().method_210(), the cheats flag and the port.
        return server.method_3763(server.method_27728().method_210(), cheats, port);
    }

    /**
     * Indexed in step with the slots array in hud, so the two orders must stay aligned.
     */
    private static final String[] ARMOR_LABELS =
            {"шлем", "нагрудник", "поножи", "ботинки"};

    public static GameFacts.Hud hud(CompanionConfig config) {
        net.minecraft.class_310 client = client();
        net.minecraft.class_746 player = client.field_1724;
        // No snapshot is built when there is no player or world, or when
        // client.field_1690.field_1842 is set.
        if (player == null || client.field_1687 == null || client.field_1690.field_1842) {
            return null;
        }
        int[] pos = playerPos();
        List<GameFacts.Worn> worn = new ArrayList<>();
        List<GameFacts.Effect> effects = new ArrayList<>();
        if (config.hudArmor) {
            net.minecraft.class_1304[] slots = {
                    net.minecraft.class_1304.field_6169, net.minecraft.class_1304.field_6174,
                    net.minecraft.class_1304.field_6172, net.minecraft.class_1304.field_6166};
            for (int i = 0; i < slots.length; i++) {
                net.minecraft.class_1799 stack = player.method_6118(slots[i]);
                // Only non-empty stacks for which method_7963 is true go on to the percentage.
                if (stack.method_7960() || !stack.method_7963()) {
                    continue;
                }
                int max = stack.method_7936();
                // Guards the division below against zero.
                if (max <= 0) {
                    continue;
                }
                int left = max - stack.method_7919();
                // Whole percent, truncated: with max 363 and method_7919 at 100, left is 263 and
                // 26300 / 363 gives 72.
                worn.add(new GameFacts.Worn(ARMOR_LABELS[i], left * 100 / max));
            }
        }
        if (config.hudEffects) {
            // Each entry of method_6026 becomes one Effect, with its name and beneficial flag
            // supplied by EffectCompat.
            for (net.minecraft.class_1293 instance : player.method_6026()) {
                effects.add(new GameFacts.Effect(
                        EffectCompat.name(instance).getString(),
                        instance.method_5578(),
                        instance.method_5584(),
                        EffectCompat.beneficial(instance)));
            }
        }
        // A missing position becomes zeros, and ping and player count fall back to -1 when their
        // flags are off. The count leaves out one entry, so 3 listed players give 2. Both lists
        // are copied into unmodifiable lists.
        return new GameFacts.Hud(
                pos == null ? 0 : pos[0], pos == null ? 0 : pos[1], pos == null ? 0 : pos[2],
                config.hudPing ? ping(client, player) : -1,
                player.method_6096(),
                config.hudPlayers ? client.field_1687.method_18456().size() - 1 : -1,
                List.copyOf(worn), List.copyOf(effects));
    }

    private static int ping(net.minecraft.class_310 client, net.minecraft.class_746 player) {
        // Returns -1 when method_1562 is null or method_1542 is true, and also when the player has
        // no entry.
        if (client.method_1562() == null || client.method_1542()) {
            return -1;
        }
        net.minecraft.class_640 entry = client.method_1562().method_2871(player.method_5667());
        return entry == null ? -1 : entry.method_2959();
    }

    public static List<GameFacts.NearPlayer> nearbyPlayers() {
        net.minecraft.class_310 client = client();
        if (client.field_1687 == null) {
            return List.of();
        }
        net.minecraft.class_746 self = client.field_1724;
        List<GameFacts.NearPlayer> result = new ArrayList<>();
        // Players whose nickname from LanHost is null or empty are dropped. The client's own
        // player stays in the list, marked through a reference comparison with self.
        for (net.minecraft.class_742 player : client.field_1687.method_18456()) {
            String nickname = LanHost.nicknameOf(player.method_7334());
            if (nickname == null || nickname.isEmpty()) {
                continue;
            }
            result.add(new GameFacts.NearPlayer(
                    nickname, player.method_23317(), player.method_23318(),
                    player.method_23321(), player == self));
        }
        return result;
    }

    public static void spawnParticle(
            String id, double x, double y, double z, double dx, double dy, double dz) {
        net.minecraft.class_310 client = client();
        if (client.field_1687 == null) {
            return;
        }
        // Unknown ids resolve to null and are ignored silently, just as when there is no world.
        net.minecraft.class_2394 particle = particle(id);
        if (particle == null) {
            return;
        }
        client.field_1713.method_3056(particle, x, y, z, dx, dy, dz);
    }

    private static net.minecraft.class_2394 particle(String id) {
        // Exactly twelve ids are recognised, matched as exact, case-sensitive strings.
        return switch (id) {
            case "heart" -> net.minecraft.class_2398.field_11201;
            case "note" -> net.minecraft.class_2398.field_11224;
            case "crit" -> net.minecraft.class_2398.field_11205;
            case "flame" -> net.minecraft.class_2398.field_11240;
            case "soul_fire_flame" -> net.minecraft.class_2398.field_22246;
            case "snowflake" -> net.minecraft.class_2398.field_28013;
            case "portal" -> net.minecraft.class_2398.field_11214;
            case "end_rod" -> net.minecraft.class_2398.field_11207;
            case "totem_of_undying" -> net.minecraft.class_2398.field_11220;
            case "wax_on" -> net.minecraft.class_2398.field_29642;
            case "electric_spark" -> net.minecraft.class_2398.field_29644;
            case "cloud" -> net.minecraft.class_2398.field_11204;
            default -> null;
        };
    }
}
