/*
 * Keeps a trail and aura look for each nearby player's nickname, fetched from the launcher bridge
 * in batches. ask is meant to be called once per tick. On each call it first advances a periodic
 * full reset, then honours a cooldown, then sends up to 50 nicknames that are neither known nor
 * already asked. apply stores the reply and lookOf reads it. Keys are lower-cased, so nicknames
 * that differ only in case share one entry. known is guarded by the object's monitor, while asked
 * is a concurrent set.
 */
package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Косметика игроков рядом: запрашивается у лаунчера пачкой и не чаще раза в секунду.
 */
public final class Cosmetics {
    /** Сколько имён держим известными, дальше забываем старые. */
    private static final int LIMIT = 512;
    /**
     * After a request is sent, ask returns early on the next 20 calls before it may send again.
     */
    private static final int ASK_COOLDOWN_TICKS = 20;
    /**
     * At most 50 nicknames go into one request; the rest wait for a later call.
     */
    private static final int BATCH = 50;
    /** Как часто сбрасываем всё известное и спрошенное. */
    private static final int FORGET_INTERVAL_TICKS = 100 * 60;

    /**
     * A null trail or aura means that part is absent; NONE has both absent.
     */
    public record Look(String trail, String aura) {
        public static final Look NONE = new Look(null, null);

        public boolean isEmpty() {
            return trail == null && aura == null;
        }
    }

    /**
     * The map keeps insertion order, so the entry that was put first is dropped once a put pushes
     * the size past 512. Re-putting an existing key does not move it to the end.
     */
    private final Map<String, Look> known = new LinkedHashMap<>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Look> eldest) {
            return size() > LIMIT;
        }
    };
    // Пополняется и вне блокировки, в ask.
    private final Set<String> asked = ConcurrentHashMap.newKeySet();
    private int cooldown;
    private int forgetIn = FORGET_INTERVAL_TICKS;

    /**
     * Locale.ROOT keeps the lower-casing the same whatever the default locale is.
     */
    private static String key(String nickname) {
        return nickname.toLowerCase(Locale.ROOT);
    }

    /** Известное: Look, NONE при пустом ответе, null значит ещё не узнали. */
    public synchronized Look lookOf(String nickname) {
        return known.get(key(nickname));
    }

    /** Счётчики считаются в вызовах этого метода, то есть в тиках. */
    public void ask(List<GameFacts.NearPlayer> nearby, BridgeClient bridge) {
        // This countdown runs before the cooldown check, so it advances even on calls that return
        // early. Starting from 6000, forget runs on every 6001st call.
        if (forgetIn > 0) {
            forgetIn--;
        } else {
            forgetIn = FORGET_INTERVAL_TICKS;
            forget();
        }
        // The cooldown is only set when a request actually goes out, so until then every call
        // scans again.
        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // Without a connection nothing is marked as asked, so the names stay eligible once the
        // bridge connects.
        if (bridge == null || !bridge.isConnected()) {
            return;
        }
        var unknown = new ArrayList<String>();
        synchronized (this) {
            for (var player : nearby) {
                var name = key(player.nickname());
                if (!known.containsKey(name) && !asked.contains(name)) {
                    // The nickname is sent as given, while the duplicate check uses the
                    // lower-cased key.
                    unknown.add(player.nickname());
                    if (unknown.size() >= BATCH) {
                        break;
                    }
                }
            }
        }
        if (unknown.isEmpty()) {
            return;
        }
        cooldown = ASK_COOLDOWN_TICKS;
        // Раз спросилось, до следующего forget не переспрашиваем, даже если ответ потеряется.
        unknown.forEach(name -> asked.add(key(name)));
        bridge.askCosmetics(unknown);
    }

    /** Пришёл ответ. */
    public synchronized void apply(JsonObject frame) {
        var players = frame.getAsJsonArray("players");
        if (players != null) {
            for (var element : players) {
                var player = element.getAsJsonObject();
                var nickname = player.get("nickname").getAsString();
                known.put(key(nickname), new Look(optional(player, "trail"), optional(player, "aura")));
                // Clearing asked here means that if the 512 cap later evicts this entry, the name
                // can be asked for again.
                asked.remove(key(nickname));
            }
        }
        var empty = frame.getAsJsonArray("empty");
        if (empty != null) {
            for (var element : empty) {
                var nickname = element.getAsString();
                // NONE marks an answer that had no look, as opposed to null for not yet answered.
                known.put(key(nickname), Look.NONE);
                asked.remove(key(nickname));
            }
        }
    }

    private static String optional(JsonObject json, String field) {
        var value = json.get(field);
        // A missing field and a JSON null both become null.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Забыть всё известное и спрошенное. */
    public synchronized void forget() {
        known.clear();
        asked.clear();
    }
}
