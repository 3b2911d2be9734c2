/*
 * Static facade over the Minecraft client that reads screens, the player, the level, the
 * integrated server, the clipboard and the window, so the rest of the companion mod works with
 * plain values and GameFacts records. Methods fetch the client singleton on each call rather than
 * holding it. Most queries return null, an empty string, zero, -1 or an empty list when that part
 * of the game is absent. It opens and closes the OverlayScreen panel, connects to servers,
 * publishes the singleplayer world to LAN, builds the HUD snapshot and spawns named particles.
 * onClient queues work onto the client thread.
 */
package dev.launcher.companion.compat;

import dev.launcher.companion.CompanionConfig;
import dev.launcher.companion.CompanionMod;
import dev.launcher.companion.GameFacts;
import dev.launcher.companion.LanHost;
import dev.launcher.companion.OverlayScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

public final class Game {

    private Game() {}

    private static Minecraft client() {
        return Minecraft.getInstance();
    }

    private static Screen screen() {
        return client().gui.screen();
    }

    /**
     * Queues the action on the client's task executor, which runs it on the client thread.
     */
    public static void onClient(Runnable action) {
        client().execute(action);
    }

    /**
     * Returns the open screen only when it is the companion OverlayScreen; otherwise it returns
     * null.
     */
    public static OverlayScreen currentPanel() {
        return screen() instanceof OverlayScreen panel ? panel : null;
    }

    public static boolean panelOpen() {
        return currentPanel() != null;
    }

    /**
     * The panel may only replace no screen, the title screen or the multiplayer server list, so it
     * never covers an in-game menu or another dialog.
     */
    public static boolean canOpenPanel() {
        Screen open = screen();
        return open == null || open instanceof TitleScreen || open instanceof JoinMultiplayerScreen;
    }

    /**
     * Replaces whatever screen is open, without checking canOpenPanel.
     */
    public static void openPanel(CompanionMod mod) {
        client().gui.setScreen(new OverlayScreen(mod));
    }

    /**
     * Clears the current screen whatever it is, not only the panel.
     */
    public static void closePanel() {
        client().gui.setScreen(null);
    }

    public static boolean anyScreenOpen() {
        return screen() != null;
    }

    public static boolean onDisconnectedScreen() {
        return screen() instanceof DisconnectedScreen;
    }

    /**
     * Returns 0 when the client has no window.
     */
    public static long windowHandle() {
        return client().getWindow() == null ? 0L : client().getWindow().handle();
    }

    public static String clipboard() {
        return client().keyboardHandler.getClipboard();
    }

    public static void setClipboard(String text) {
        client().keyboardHandler.setClipboard(text);
    }

    /**
     * Uses the periodic-notification toast id. The title and body are shown as literal text, not
     * as translation keys.
     */
    public static void toast(String title, String body) {
        client().gui.toastManager().addToast(new SystemToast(
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal(title), Component.literal(body)));
    }

    /**
     * Builds a throwaway ServerData with a fixed display name and a host:port string (host "box",
     * port 25565 gives "box:25565"), then parses that same string back into a ServerAddress. A new
     * title screen is passed as the screen the connect flow returns to.
     */
    public static void connect(String host, int port) {
        ServerData data = new ServerData("Приглашение", host + ":" + port, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(new TitleScreen(), client(),
                ServerAddress.parseString(data.ip), data, false, null);
    }

    /**
     * Returns null when the client has no current server data.
     */
    public static String currentServerAddress() {
        ServerData data = client().getCurrentServer();
        return data == null ? null : data.ip;
    }

    /**
     * ServerAddress.parseString applies the game's own parsing, including its default port when
     * raw names none.
     */
    public static GameFacts.Address parseAddress(String raw) {
        ServerAddress parsed = ServerAddress.parseString(raw);
        return new GameFacts.Address(parsed.getHost(), parsed.getPort());
    }

    public static boolean playerDead() {
        LocalPlayer player = client().player;
        return player != null && player.isDeadOrDying();
    }

    /**
     * Block coordinates as {x, y, z}, floored from the player's position. Returns null until both
     * the player and the level exist.
     */
    public static int[] playerPos() {
        LocalPlayer player = client().player;
        if (player == null || client().level == null) {
            return null;
        }
        BlockPos pos = player.blockPosition();
        return new int[] {pos.getX(), pos.getY(), pos.getZ()};
    }

    /**
     * Returns the path part of the dimension id, such as overworld for minecraft:overworld, or an
     * empty string when there is no level.
     */
    public static String dimensionPath() {
        return client().level == null ? "" : client().level.dimension().identifier().getPath();
    }

    public static boolean worldReady() {
        return client().getSingleplayerServer() != null && client().level != null && client().player != null;
    }

    public static boolean serverPresent() {
        return client().getSingleplayerServer() != null;
    }

    /**
     * Returns the save folder's name. The root path can end in a "." segment, as in
     * saves/MyWorld/., whose file name is "."; in that case the parent's name MyWorld is used.
     * Returns an empty string with no integrated server or when no name can be found.
     */
    public static String worldFolder() {
        MinecraftServer server = client().getSingleplayerServer();
        if (server == null) {
            return "";
        }
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path folder = root.getFileName();
        if (folder == null || folder.toString().isEmpty() || ".".equals(folder.toString())) {
            Path parent = root.getParent();
            folder = parent == null ? null : parent.getFileName();
        }
        return folder == null ? "" : folder.toString();
    }

    public static boolean worldPublished() {
        MinecraftServer server = client().getSingleplayerServer();
        return server != null && server.isPublished();
    }

    public static int serverPort() {
        MinecraftServer server = client().getSingleplayerServer();
        return server == null ? 0 : server.getPort();
    }

    /**
     * Turns off account authentication on the integrated server. Does nothing outside
     * singleplayer.
     */
    public static void allowOfflinePlayers() {
        MinecraftServer server = client().getSingleplayerServer();
        if (server != null) {
            server.setUsesAuthentication(false);
        }
    }

    /**
     * Publishes to LAN with the world's current game mode, the given cheats flag and the given
     * port. Returns false with no integrated server; otherwise it returns publishServer's own
     * result.
     */
    public static boolean publishWorld(int port, boolean cheats) {
        IntegratedServer server = client().getSingleplayerServer();
        if (server == null) {
            return false;
        }
        return server.publishServer(MinecraftServer.MultiplayerScope.LAN,
                server.getWorldData().getGameType(), cheats, port);
    }

    /**
     * Labels match, by index, the HEAD, CHEST, LEGS and FEET slot array in hud.
     */
    private static final String[] ARMOR_LABELS = {"шлем", "нагрудник", "поножи", "ботинки"};

    /**
     * Snapshot for the companion HUD, or null when there is no player or level or the game HUD is
     * hidden. Disabled config sections give -1 for ping and player count and empty lists for armor
     * and effects.
     */
    public static GameFacts.Hud hud(CompanionConfig config) {
        Minecraft client = client();
        LocalPlayer player = client.player;
        if (player == null || client.level == null || client.gui.hud.isHidden()) {
            return null;
        }
        int[] pos = playerPos();
        List<GameFacts.Worn> worn = new ArrayList<>();
        List<GameFacts.Effect> effects = new ArrayList<>();
        if (config.hudArmor) {
            EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
            for (int index = 0; index < slots.length; index++) {
                ItemStack stack = player.getItemBySlot(slots[index]);
                // Only damageable items with a positive max durability are listed, so the
                // percentage below never divides by zero.
                if (!stack.isEmpty() && stack.isDamageableItem()) {
                    int max = stack.getMaxDamage();
                    if (max > 0) {
                        // Remaining durability as an integer percent, rounded down: with max 363
                        // and damage 100, 263 * 100 / 363 gives 72.
                        int left = max - stack.getDamageValue();
                        worn.add(new GameFacts.Worn(ARMOR_LABELS[index], left * 100 / max));
                    }
                }
            }
        }
        if (config.hudEffects) {
            for (MobEffectInstance instance : player.getActiveEffects()) {
                // Only the BENEFICIAL category counts as positive; harmful and neutral effects are
                // both marked false. Amplifier and duration pass through raw, with duration in
                // ticks.
                MobEffect effect = instance.getEffect().value();
                effects.add(new GameFacts.Effect(effect.getDisplayName().getString(),
                        instance.getAmplifier(), instance.getDuration(),
                        effect.getCategory() == MobEffectCategory.BENEFICIAL));
            }
        }
        // Position falls back to 0 for each axis if playerPos returns null. The player count
        // subtracts one from the level's players to leave out the local player.
        return new GameFacts.Hud(
                pos == null ? 0 : pos[0], pos == null ? 0 : pos[1], pos == null ? 0 : pos[2],
                config.hudPing ? ping(client, player) : -1,
                player.getArmorValue(),
                config.hudPlayers ? client.level.players().size() - 1 : -1,
                List.copyOf(worn), List.copyOf(effects));
    }

    /**
     * Returns -1 with no connection, while the client hosts its own integrated server, or when the
     * connection has no player info for this player's UUID. Otherwise it returns the latency from
     * that entry.
     */
    private static int ping(Minecraft client, LocalPlayer player) {
        if (client.getConnection() == null || client.hasSingleplayerServer()) {
            return -1;
        }
        PlayerInfo entry = client.getConnection().getPlayerInfo(player.getUUID());
        return entry == null ? -1 : entry.getLatency();
    }

    /**
     * Lists every player in the loaded level, including the local one, which is flagged by
     * identity comparison with client.player. Players whose LanHost nickname is null or empty are
     * dropped. Returns an empty list when there is no level.
     */
    public static List<GameFacts.NearPlayer> nearbyPlayers() {
        Minecraft client = client();
        if (client.level == null) {
            return List.of();
        }
        LocalPlayer self = client.player;
        List<GameFacts.NearPlayer> result = new ArrayList<>();
        for (AbstractClientPlayer player : client.level.players()) {
            String nickname = LanHost.nicknameOf(player.getGameProfile());
            if (nickname != null && !nickname.isEmpty()) {
                result.add(new GameFacts.NearPlayer(nickname, player.getX(), player.getY(), player.getZ(), player == self));
            }
        }
        return result;
    }

    /**
     * Does nothing when there is no level or the id is not in the particle table. dx, dy and dz go
     * to the particle engine as the particle's motion values.
     */
    public static void spawnParticle(String id, double x, double y, double z, double dx, double dy, double dz) {
        Minecraft client = client();
        if (client.level == null) {
            return;
        }
        ParticleOptions effect = particle(id);
        if (effect == null) {
            return;
        }
        client.particleEngine.createParticle(effect, x, y, z, dx, dy, dz);
    }

    /**
     * Maps a fixed set of bare names to simple particle types. Any other id, including a
     * namespaced one such as minecraft:heart, yields null.
     */
    private static ParticleOptions particle(String id) {
        return switch (id) {
            case "heart" -> ParticleTypes.HEART;
            case "crit" -> ParticleTypes.CRIT;
            case "snowflake" -> ParticleTypes.SNOWFLAKE;
            case "flame" -> ParticleTypes.FLAME;
            case "note" -> ParticleTypes.NOTE;
            case "portal" -> ParticleTypes.PORTAL;
            case "end_rod" -> ParticleTypes.END_ROD;
            case "cloud" -> ParticleTypes.CLOUD;
            case "totem_of_undying" -> ParticleTypes.TOTEM_OF_UNDYING;
            case "soul_fire_flame" -> ParticleTypes.SOUL_FIRE_FLAME;
            case "electric_spark" -> ParticleTypes.ELECTRIC_SPARK;
            case "wax_on" -> ParticleTypes.WAX_ON;
            default -> null;
        };
    }
}
