/*
 * Holds the latest launcher data for the overlay: the network thread feeds frames into the apply
 * and add methods, and the client thread reads copies through the getters. Every public method
 * locks this instance, so a reader never sees a list halfway through being rebuilt. Lists and
 * records are parsed from Gson objects as they arrive, and chat lines from all channels share one
 * bounded list. Presence changes only raise a flag, which CompanionMod consumes on its tick to
 * request a fresh friends list.
 */
package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Снимок того, что мод знает о текущем состоянии лаунчера.
 *
 * <p>Лаунчер шлёт это по мосту, мод держит и рисует в оверлее. Логики друзей тут нет — только
 * присланные данные в виде, удобном для отрисовки. Доступ синхронизирован: сетевой поток пишет,
 * клиент читает.
 */
public final class CompanionState {

    /**
     * presence is ready-made display text; serverHost is empty unless the friend is playing on a
     * known host, and CompanionMod.isHere normalizes it before comparing with our server.
     */
    public record Friend(String id, String username, String presence, boolean playing, String serverHost) {}

    /**
     * One server invite, keyed by id so that addInvite and removeInvite can find it.
     */
    public record Invite(String id, String from, String serverName, String host, int port) {}

    /**
     * Состояние co-op-сессии из кадра coop. Флаги {@link #hosting}, {@link #visiting} и
     * {@link #opening} верны только при {@code here}.
     */
    public record Coop(String status, String role, boolean here, String worldName, String hostName,
                       List<String> guestIds, List<String> guestNames, List<CoopInvite> invites) {

        /** Мы — хост работающей сессии. */
        public boolean hosting() {
            // All three flags need here; for example status "online" with role "host" but here
            // false still gives false.
            return here && "online".equals(status) && "host".equals(role);
        }

        /** Мы — гость в чужой сессии. */
        public boolean visiting() {
            return here && "online".equals(status) && "guest".equals(role);
        }

        /** Сессия сейчас открывается. */
        public boolean opening() {
            // Unlike hosting and visiting, the role is not checked while a session is opening.
            return here && "opening".equals(status);
        }

        /**
         * The starting value before any coop frame: idle with here false, so every flag reads
         * false.
         */
        public static Coop empty() {
            return new Coop("idle", "", false, "", "", List.of(), List.of(), List.of());
        }
    }

    /** Входящее приглашение в co-op. */
    public record CoopInvite(String sessionId, String from, String worldName) {
    }

    /**
     * canWrite is true when the frame omits it (see applyState).
     */
    public record Channel(String id, String title, String type, boolean canWrite) {}

    public record ChatLine(String channelId, String author, String content) {}

    private final List<Friend> friends = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final List<Channel> channels = new ArrayList<>();
    /**
     * Lines from all channels in arrival order; CHAT_LIMIT caps the total, not each channel.
     */
    private final List<ChatLine> chat = new ArrayList<>();
    private String username = "";
    private boolean dnd;
    private Coop coop = Coop.empty();
    private static final int CHAT_LIMIT = 100;
    /**
     * Raised by updatePresence and cleared by consumeRefreshFlag.
     */
    private volatile boolean requestRefresh;

    // ----- Запись: кадры от лаунчера ---------------------------------------------------------

    public synchronized void applyReady(JsonObject frame) {
        // The frame must carry a user object; a missing username becomes an empty string and a
        // missing dnd flag means false.
        JsonObject user = frame.getAsJsonObject("user");
        this.username = user.has("username") ? user.get("username").getAsString() : "";
        this.dnd = frame.has("dnd") && frame.get("dnd").getAsBoolean();
    }

    /**
     * Each state frame replaces friends, invites and channels wholesale, and a missing array
     * leaves that list empty; chat and coop are left untouched.
     */
    public synchronized void applyState(JsonObject frame) {
        friends.clear();
        invites.clear();
        channels.clear();

        JsonArray friendsJson = frame.getAsJsonArray("friends");
        if (friendsJson != null) {
            for (JsonElement el : friendsJson) {
                // Each friend entry wraps the profile under "user".
                friends.add(parseFriend(el.getAsJsonObject().getAsJsonObject("user")));
            }
        }

        JsonArray invitesJson = frame.getAsJsonArray("invites");
        if (invitesJson != null) {
            for (JsonElement el : invitesJson) {
                invites.add(parseInvite(el.getAsJsonObject()));
            }
        }

        JsonArray channelsJson = frame.getAsJsonArray("channels");
        if (channelsJson != null) {
            for (JsonElement el : channelsJson) {
                JsonObject json = el.getAsJsonObject();
                // id, title and type are required, and a missing canWrite means writable.
                channels.add(new Channel(
                        json.get("id").getAsString(),
                        json.get("title").getAsString(),
                        json.get("type").getAsString(),
                        !json.has("canWrite") || json.get("canWrite").getAsBoolean()));
            }
        }
    }

    /**
     * Presence text: absent or null presence gives "не в сети"; state "playing" gives the server
     * host, or "в игре" if no host came; any other state gives "в лаунчере".
     */
    private static Friend parseFriend(JsonObject user) {
        String id = user.get("id").getAsString();
        String name = user.get("username").getAsString();
        boolean playing = false;
        String presence = "не в сети";
        String host = "";
        if (user.has("presence") && !user.get("presence").isJsonNull()) {
            JsonObject presenceJson = user.getAsJsonObject("presence");
            playing = "playing".equals(presenceJson.get("state").getAsString());
            if (playing) {
                host = presenceJson.has("serverHost") ? presenceJson.get("serverHost").getAsString() : "";
                presence = host.isEmpty() ? "в игре" : host;
            } else {
                presence = "в лаунчере";
            }
        }
        return new Friend(id, name, presence, playing, host);
    }

    /** Снимок co-op из кадра; недостающие поля получают значения по умолчанию. */
    public synchronized void applyCoop(JsonObject frame) {
        // The snapshot sits under "state", while here comes from the top level of the frame.
        JsonObject snap = frame.getAsJsonObject("state");
        boolean here = frame.has("here") && frame.get("here").getAsBoolean();
        String status = text(snap, "status", "idle");
        String role = text(snap, "role", "");

        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String world = "";
        String host = "";
        // Without a session the world, host and guest fields stay empty.
        if (snap.has("session") && !snap.get("session").isJsonNull()) {
            JsonObject session = snap.getAsJsonObject("session");
            world = text(session, "worldName", "");
            host = session.has("host") ? text(session.getAsJsonObject("host"), "username", "") : "";
            JsonArray guests = session.getAsJsonArray("guests");
            if (guests != null) {
                for (JsonElement el : guests) {
                    JsonObject guest = el.getAsJsonObject();
                    // Guest ids and names are added in pairs, so index i in both lists is the same
                    // guest.
                    ids.add(text(guest, "id", ""));
                    names.add(text(guest, "username", ""));
                }
            }
        }

        List<CoopInvite> invites = new ArrayList<>();
        JsonArray arr = snap.getAsJsonArray("invites");
        if (arr != null) {
            for (JsonElement el : arr) {
                JsonObject invite = el.getAsJsonObject();
                invites.add(new CoopInvite(
                        text(invite, "sessionId", ""),
                        invite.has("from") ? text(invite.getAsJsonObject("from"), "username", "") : "",
                        text(invite, "worldName", "")));
            }
        }

        // Immutable copies, so the record handed out by coop() cannot change once the lock is
        // released.
        coop = new Coop(status, role, here, world, host, List.copyOf(ids), List.copyOf(names), List.copyOf(invites));
    }

    /**
     * A missing key and an explicit JSON null both fall back to the default.
     */
    private static String text(JsonObject json, String key, String fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : fallback;
    }

    public synchronized Coop coop() {
        return coop;
    }

    public synchronized void addInvite(JsonObject inviteJson) {
        Invite invite = parseInvite(inviteJson);
        // An invite with the same id is replaced and moves to the end of the list.
        invites.removeIf(existing -> existing.id().equals(invite.id()));
        invites.add(invite);
    }

    public synchronized void removeInvite(String inviteId) {
        invites.removeIf(invite -> invite.id().equals(inviteId));
    }

    /**
     * Добавляет сообщение в хвост чата. Держит историю ограниченной, иначе долгоживущий
     * мод копил бы её вечно.
     */
    public synchronized void addChatLine(JsonObject message) {
        chat.add(parseLine(message));
        // The oldest lines go first; for example the 101st line pushes out the line at index 0.
        while (chat.size() > CHAT_LIMIT) {
            chat.remove(0);
        }
    }

    /**
     * Вливает историю канала, заменяя то, что мы от него уже держим. Порядок сообщений
     * сохраняется таким, как прислан.
     */
    public synchronized void applyHistory(String channelId, JsonArray messages) {
        // Old lines of this channel are removed and the history is appended at the tail, keeping
        // the sent order. Trimming then starts from the front, so other channels can lose lines:
        // 80 lines elsewhere plus 50 of history gives 130, and the 30 oldest are dropped.
        chat.removeIf(line -> line.channelId().equals(channelId));
        List<ChatLine> history = new ArrayList<>();
        for (JsonElement el : messages) {
            history.add(parseLine(el.getAsJsonObject()));
        }
        chat.addAll(history);
        while (chat.size() > CHAT_LIMIT) {
            chat.remove(0);
        }
    }

    private static ChatLine parseLine(JsonObject message) {
        // A missing or null author means a system message.
        String author = "система";
        if (message.has("author") && !message.get("author").isJsonNull()) {
            author = message.getAsJsonObject("author").get("username").getAsString();
        }
        return new ChatLine(
                message.get("channelId").getAsString(), author, message.get("content").getAsString());
    }

    /**
     * Смена присутствия друга. Локально список не правим, а помечаем его на перезапрос целиком.
     */
    public synchronized void updatePresence(String userId, boolean online) {
        // The whole list is requested again instead of being patched; CompanionMod spaces these
        // requests by its refresh cooldown.
        requestRefresh = true;
    }

    private static Invite parseInvite(JsonObject json) {
        JsonObject server = json.getAsJsonObject("server");
        return new Invite(
                json.get("id").getAsString(),
                json.getAsJsonObject("from").get("username").getAsString(),
                server.get("name").getAsString(),
                server.get("host").getAsString(),
                server.get("port").getAsInt());
    }

    // ----- Чтение ----------------------------------------------------------------------------

    /** Взять флаг "надо перезапросить" и сбросить — читает CompanionMod на тике. */
    public synchronized boolean consumeRefreshFlag() {
        // Reads and clears the flag under the lock that updatePresence takes, as one step.
        boolean value = requestRefresh;
        requestRefresh = false;
        return value;
    }

    public synchronized List<Friend> friends() {
        // The copy lets the overlay iterate without holding the lock while the network thread
        // refills the list.
        return List.copyOf(friends);
    }

    public synchronized List<Invite> invites() {
        return List.copyOf(invites);
    }

    public synchronized List<Channel> channels() {
        return List.copyOf(channels);
    }

    public synchronized List<ChatLine> chat(String channelId) {
        if (channelId == null) {
            return List.of();
        }
        // Filtered in stored order into an unmodifiable list; a null channel gives an empty list.
        return chat.stream().filter(line -> line.channelId().equals(channelId)).toList();
    }

    public synchronized String username() {
        return username;
    }

    public synchronized boolean dnd() {
        return dnd;
    }
}
