package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Места гибели игрока. Лежат JSON-файлом в папке настроек Fabric и переживают перезапуск; каждая
 * новая точка сохраняется сразу.
 */
public final class DeathLog {
    /**
     * Resolved inside the Fabric config directory, beside the config.
     */
    private static final String FILE = "launcher-companion-deaths.json";

    /** Одна гибель: блок, измерение словами, сервер ("" в одиночной игре) и время. */
    public record Point(int x, int y, int z, String dimension, String server, long timeMillis) {

        /** Строка для игрока: координаты, измерение и сервер, если он был. */
        public String describe() {
            String text = coords() + " · " + dimension;
            return server.isEmpty() ? text : text + " · " + server;
        }

        /** Координаты через пробел, как их вводят в команды игры. */
        public String coords() {
            return x + " " + y + " " + z;
        }
    }

    private final List<Point> points = new ArrayList<>();

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE);
    }

    public static DeathLog load() {
        DeathLog log = new DeathLog();
        Path file = path();
        // A missing file is an empty log; nothing is written until the first death.
        if (!Files.exists(file)) return log;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject json = element.getAsJsonObject();
                log.points.add(new Point(json.get("x").getAsInt(), json.get("y").getAsInt(),
                        json.get("z").getAsInt(), json.get("dimension").getAsString(),
                        json.get("server").getAsString(), json.get("time").getAsLong()));
            }
        } catch (IOException | RuntimeException e) {
            // Corrupt log: start empty, overwrite on the next death.
            log.points.clear();
        }
        return log;
    }

    /** Добавляет точку и сразу сохраняет весь журнал. */
    public void add(Point point) {
        points.add(point);
        JsonArray array = new JsonArray();
        for (Point each : points) {
            JsonObject json = new JsonObject();
            json.addProperty("x", each.x());
            json.addProperty("y", each.y());
            json.addProperty("z", each.z());
            json.addProperty("dimension", each.dimension());
            json.addProperty("server", each.server());
            json.addProperty("time", each.timeMillis());
            array.add(json);
        }
        try {
            Files.createDirectories(path().getParent());
            Files.writeString(path(), array.toString());
        } catch (IOException e) {
            // Not persisting a death point is not worth crashing the game for.
        }
    }

    /** Последняя гибель, либо null, если их не было. */
    public Point last() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }
}
