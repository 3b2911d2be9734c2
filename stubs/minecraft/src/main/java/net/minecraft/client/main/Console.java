// Part of the Minecraft stand-in (stubs/minecraft), not the game itself.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * The stand-in's console: each typed line stands for something a player does in the game. Lines run
 * in order on the game thread; {@code wait N} holds the next line back for N ticks; {@code quit} or
 * the end of input stops the game.
 */
final class Console {

    private Console() {
    }

    static void start(Minecraft minecraft) {
        Thread thread = new Thread(() -> read(minecraft), "Console");
        thread.setDaemon(true);
        thread.start();
    }

    private static void read(Minecraft minecraft) {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            // Lines are read on the console thread. Quit, the end of input, or any exception
            // thrown here, such as wait without a number, ends the loop, and stop is then queued
            // behind the tasks already waiting.
            for (String line = in.readLine(); line != null && !"quit".equals(line.trim()); line = in.readLine()) {
                String[] words = line.trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                if ("wait".equals(words[0])) {
                    // Wait blocks only this thread, so the lines after it reach the game queue N
                    // ticks later; wait 20 holds them back about a second at 20 ticks a second.
                    minecraft.waitTicks(Long.parseLong(words[1]));
                    continue;
                }
                // The command runs later on the game thread, where a RuntimeException is printed
                // and the following lines still run.
                minecraft.execute(() -> {
                    try {
                        run(minecraft, words);
                    } catch (RuntimeException e) {
                        System.out.println("error: " + e.getMessage());
                    }
                });
            }
        } catch (IOException | InterruptedException | RuntimeException e) {
            System.out.println("console: " + e);
        }
        minecraft.execute(minecraft::stop);
    }

    private static void run(Minecraft mc, String[] words) {
        String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
        switch (words[0]) {
            case "join" -> ConnectScreen.startConnecting(new JoinMultiplayerScreen(), mc,
                    ServerAddress.parseString(rest), new ServerData(rest, rest, ServerData.Type.OTHER), false, null);
            case "disconnect" -> mc.disconnect("Connection lost");
            case "leave" -> mc.quitToTitle();
            case "world" -> mc.openWorld(rest);
            case "die" -> player(mc).setHealth(0.0F);
            case "respawn" -> player(mc).setHealth(20.0F);
            case "pos" -> player(mc).setPos(number(words, 1), number(words, 2), number(words, 3));
            case "dimension" -> {
                player(mc);
                mc.level.setDimension(words[1]);
            }
            case "screen" -> mc.gui.setScreen(switch (words[1]) {
                case "title" -> new TitleScreen();
                case "servers" -> new JoinMultiplayerScreen();
                case "none" -> null;
                default -> new Screen(Component.literal(words[1]));
            });
            case "armor" -> player(mc).setItemSlot(EquipmentSlot.valueOf(words[1].toUpperCase(Locale.ROOT)),
                    new ItemStack((int) number(words, 2), (int) number(words, 3), (int) number(words, 4)));
            // The form is effect NAME LEVEL SECONDS KIND: effect speed 2 30 good gives amplifier 1
            // for 600 ticks as beneficial, and any KIND other than good makes it harmful.
            case "effect" -> player(mc).getActiveEffects().add(new MobEffectInstance(
                    new Holder<>(new MobEffect("good".equals(words[4])
                            ? MobEffectCategory.BENEFICIAL : MobEffectCategory.HARMFUL, words[1])),
                    (int) number(words, 3) * 20, (int) number(words, 2) - 1));
            case "ping" -> Objects.requireNonNull(mc.getConnection(), "not on a server")
                    .addPlayer(player(mc).getUUID()).setLatency((int) number(words, 1));
            case "player" -> nearby(mc, words);
            case "hidehud" -> mc.gui.hud.setHidden(!mc.gui.hud.isHidden());
            case "gametoast" -> mc.gui.toastManager().addToast(new SystemToast(
                    SystemToast.SystemToastId.WORLD_BACKUP, Component.literal("Minecraft"), Component.literal(rest)));
            case "lanlogin" -> lanLogin(mc, words[1]);
            case "clipboard" -> {
                if (rest.isEmpty()) {
                    System.out.println("clipboard: " + mc.keyboardHandler.getClipboard());
                } else {
                    mc.keyboardHandler.setClipboard(rest);
                }
            }
            case "screenshot" -> screenshot(mc, Path.of(rest));
            case "texts" -> mc.gameRenderer.lastFrame().texts().forEach(text -> System.out.println("text: " + text));
            case "status" -> status(mc);
            default -> System.out.println("unknown command: " + words[0]);
        }
    }

    private static LocalPlayer player(Minecraft mc) {
        return Objects.requireNonNull(mc.player, "not in a world");
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    /** {@code player NICK X Y Z}: another player in sight, added or moved. */
    private static void nearby(Minecraft mc, String[] words) {
        player(mc);
        AbstractClientPlayer other = mc.level.players().stream()
                .filter(p -> p.getGameProfile().getName().equals(words[1]))
                .findFirst()
                .orElseGet(() -> {
                    AbstractClientPlayer added = new AbstractClientPlayer(words[1]);
                    mc.level.players().add(added);
                    return added;
                });
        other.setPos(number(words, 2), number(words, 3), number(words, 4));
    }

    /** {@code lanlogin NICK}: a player on the LAN logs into the published world. */
    private static void lanLogin(Minecraft mc, String nickname) {
        IntegratedServer server = mc.getSingleplayerServer();
        if (server == null || !server.isPublished()) {
            System.out.println("lan: the world is not open to LAN");
            return;
        }
        GameProfile profile = new AbstractClientPlayer(nickname).getGameProfile();
        // A LAN player of the stand-in has no verified account.
        Component refusal = server.usesAuthentication()
                ? Component.literal("Failed to verify username")
                : server.getPlayerList().canPlayerLogin(new InetSocketAddress("127.0.0.1", server.getPort()), profile);
        // A null refusal means the login passed.
        System.out.println(refusal == null
                ? "lan: " + nickname + " joined the game"
                : "lan: " + nickname + " refused: " + refusal.getString());
    }

    private static void screenshot(Minecraft mc, Path file) {
        try {
            ImageIO.write(mc.gameRenderer.lastFrame().image(), "png", file.toFile());
            System.out.println("screenshot: " + file.toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void status(Minecraft mc) {
        IntegratedServer server = mc.getSingleplayerServer();
        String pos = mc.player == null ? "-" : mc.player.getX() + "," + mc.player.getY() + "," + mc.player.getZ();
        System.out.println("status"
                + " screen=" + (mc.gui.screen() == null ? "none" : mc.gui.screen())
                + " server=" + (mc.getCurrentServer() == null ? "-" : mc.getCurrentServer().ip)
                + " world=" + (server == null ? "-" : server.getWorldPath(
                        net.minecraft.world.level.storage.LevelResource.ROOT).getParent().getFileName())
                + " pos=" + pos
                + " dimension=" + (mc.level == null ? "-" : mc.level.dimension().identifier().getPath())
                + " dead=" + (mc.player != null && mc.player.isDeadOrDying())
                + " fov=" + mc.gameRenderer.fov()
                + " viewBob=" + mc.gameRenderer.viewBobbed()
                + " handBob=" + mc.gameRenderer.handBobbed()
                + " particles=" + mc.particleEngine.spawned()
                + " hud=" + (mc.gui.hud.isHidden() ? "hidden" : "shown")
                + " lan=" + (server != null && server.isPublished() ? server.getPort() : "-"));
    }
}
