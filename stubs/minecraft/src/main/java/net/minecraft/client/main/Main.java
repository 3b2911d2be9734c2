package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/**
 * Stand-in for the game's main: {@code --gameDir DIR} (default ".") and {@code --username NAME}
 * (default "Player"); the console takes the commands that stand for what a player does.
 */
public final class Main {

    private Main() {
    }

    public static void main(String[] args) {
        System.setProperty("java.awt.headless", "true");
        String gameDir = ".";
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[i + 1];
                case "--username" -> username = args[i + 1];
                default -> {
                    // Other arguments are not used by the stand-in.
                }
            }
        }
        Minecraft minecraft = new Minecraft(Path.of(gameDir).toAbsolutePath().normalize(), username);
        Console.start(minecraft);
        minecraft.run();
        System.out.println("stopped");
        System.exit(0);
    }
}
