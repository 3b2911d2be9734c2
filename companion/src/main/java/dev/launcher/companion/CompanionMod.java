package dev.launcher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.launcher.companion.compat.Game;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Оверлей лаунчера: точка входа.
 *
 * <p>Держит связь с лаунчером, показывает то, что пришло оттуда, и сообщает наверх, на каком
 * сервере или в каком мире мы сейчас.
 */
public final class CompanionMod implements ClientModInitializer {

    public static final String MOD_ID = "launcher-companion";
    private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Порт по умолчанию, если в адресе он не указан. */
    private static final int DEFAULT_PORT = 25_565;

    /**
     * Assigned in onInitializeClient and never cleared, so it is null until the client initializer
     * has run.
     */
    private static CompanionMod instance;

    private final CompanionState state = new CompanionState();
    private CompanionConfig config = new CompanionConfig();
    private DeathLog deaths = new DeathLog();
    private final Cosmetics cosmetics = new Cosmetics();
    /**
     * Stays null when the launcher is not detected. Every method that talks to the launcher checks
     * for null first.
     */
    private BridgeClient bridge;
    /** Сервер, на котором мы сейчас (host:port), либо null. */
    private String currentServer;
    /** Папка мира, в котором мы сейчас, либо null. */
    private String currentWorld;
    /** Были ли мы мёртвыми в прошлом тике — чтобы поймать само событие смерти. */
    private boolean wasDead;
    /**
     * Normalized "host:port" of the last server joined. It is never cleared when leaving, so the
     * reconnect logic still knows the target on the disconnect screen.
     */
    private String lastServer;
    /**
     * Reset to MAX_RECONNECTS on each join, so a successful reconnect earns a fresh set of
     * attempts.
     */
    private int reconnectsLeft;
    private int reconnectDelay = RECONNECT_DELAY_TICKS;
    /** Пауза между перезапросами списка друзей, в тиках. */
    private static final int REFRESH_COOLDOWN_TICKS = 40;
    private int refreshCooldown;
    private static final int MAX_RECONNECTS = 3;
    private static final int RECONNECT_DELAY_TICKS = 100;
    /** Сколько неподтверждённых сообщений хранить — чтобы карта не росла бесконечно. */
    private static final int PENDING_LIMIT = 16;

    public static CompanionMod instance() {
        return instance;
    }

    public CompanionState state() {
        return state;
    }

    public CompanionConfig config() {
        return config;
    }

    public DeathLog deaths() {
        return deaths;
    }

    public Cosmetics cosmetics() {
        return cosmetics;
    }

    public BridgeClient bridge() {
        return bridge;
    }

    /** Сервер, на котором мы сейчас (host:port), либо null вне сети. */
    public String currentServer() {
        return currentServer;
    }

    @Override
    public void onInitializeClient() {
        instance = this;

        // Config and the death log load before the launcher check, so death points work even
        // without a launcher.
        this.config = CompanionConfig.load();
        this.deaths = DeathLog.load();

        if (!BridgeClient.isAvailable()) {
            LOGGER.info("Лаунчер не обнаружен, оверлей отключён");
            return;
        }

        this.bridge = new BridgeClient(LOGGER, this::handleFrame);

        // Falls back to "unknown" if the container is missing.
        String mcVersion = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        String loaderVersion = FabricLoader.getInstance()
                .getModContainer("fabricloader")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");

        bridge.connect(mcVersion, loaderVersion);

        KeyBindings.register();

        LOGGER.info("Оверлей лаунчера готов");
    }

    // ----- Тик: смотрим, на каком мы сервере, и отдаём это лаунчеру --------------------------

    public void onClientTick() {
        // Смерть считаем локально — ей не нужен мост, она про то, что происходит с нашим игроком.
        trackDeath();

        // Косметика рисуется локально и не зависит от связи с лаунчером.
        CosmeticRenderer.render(this);

        // Without a bridge only death tracking and cosmetics run. Everything below needs the
        // launcher.
        if (bridge == null) {
            return;
        }

        trackServer();
        trackWorld();
        trackReconnect();

        if (KeyBindings.wasOverlayPressed()) {
            toggleOverlay();
        }

        // Смена присутствия друга помечает список устаревшим — перезапрашиваем его целиком,
        // но не чаще раза в REFRESH_COOLDOWN_TICKS тиков.
        if (refreshCooldown > 0) {
            refreshCooldown--;
        } else if (state.consumeRefreshFlag()) {
            refreshCooldown = REFRESH_COOLDOWN_TICKS;
            bridge.requestState("friends");
        }
    }

    private void trackServer() {
        String address = Game.currentServerAddress();
        if (address == null) {
            // Ушли с сервера — сообщаем лаунчеру и сбрасываем косметику прошлого сервера.
            if (currentServer != null) {
                currentServer = null;
                cosmetics.forget();
                CosmeticRenderer.reset();
                bridge.serverLeft();
            }
            return;
        }

        GameFacts.Address parsed = Game.parseAddress(address);
        // The host is lowercased, so a change only in letter case does not count as a new server
        // and does not wipe cosmetics.
        String normalized = normalizeAddress(parsed.host(), parsed.port());
        if (!normalized.equals(currentServer)) {
            currentServer = normalized;
            // Косметика прошлого сервера здесь не нужна — кэш выметаем на входе.
            cosmetics.forget();
            CosmeticRenderer.reset();
            // Set only here. Leaving a server keeps it.
            lastServer = normalized;
            reconnectsLeft = MAX_RECONNECTS;
            bridge.serverJoined(parsed.host(), parsed.port());
        }
    }

    /**
     * Следим, в какой мир мы вошли, чтобы позвать в него друга. Реагируем на готовность мира
     * (worldReady) и сообщаем лаунчеру папку мира.
     */
    private void trackWorld() {
        // An empty folder name is treated the same as no world.
        String world = Game.worldReady() ? Game.worldFolder() : null;

        if (world != null && !world.isEmpty()) {
            if (!world.equals(currentWorld)) {
                currentWorld = world;
                bridge.worldEntered(world);
            }
        } else if (currentWorld != null) {
            currentWorld = null;
            // Leaving the world also drops the LAN host state.
            LanHost.forget();
            bridge.worldLeft();
        }
    }

    /**
     * Автовозврат на сервер после разрыва: ждём на экране отключения и подключаемся снова.
     *
     * <p>Есть потолок попыток — недоступный сервер не должен крутить экран подключения вечно.
     */
    private void trackReconnect() {
        boolean disconnected = Game.onDisconnectedScreen();
        // Any failed condition restores the full delay. Each visit to the disconnect screen
        // therefore waits the whole RECONNECT_DELAY_TICKS again before the first attempt.
        if (!disconnected || !config.autoReconnect || lastServer == null || reconnectsLeft <= 0) {
            reconnectDelay = RECONNECT_DELAY_TICKS;
            return;
        }
        // With a delay of 100 and 3 attempts, attempts happen after 100, 200 and 300 ticks on the
        // screen. After that it stops until the next successful join.
        reconnectDelay--;
        if (reconnectDelay > 0) {
            return;
        }
        reconnectDelay = RECONNECT_DELAY_TICKS;
        reconnectsLeft--;
        // lastServer хранится нормализованным "host:port".
        int idx = lastServer.lastIndexOf(':');
        String host = lastServer.substring(0, idx);
        int port = Integer.parseInt(lastServer.substring(idx + 1));
        toast("Возвращаюсь на сервер", lastServer);
        connectToServer(host, port);
    }

    /**
     * Точки смерти. Ловим не "мы мертвы", а момент перехода жив→мёртв: иначе пока экран смерти
     * стоит, в лог сыпались бы точки на одно место.
     */
    private void trackDeath() {
        // Position is fetched only while dead.
        boolean dead = Game.playerDead();
        // Координаты нужны только в момент смерти.
        int[] pos = dead ? Game.playerPos() : null;
        // wasDead is updated even when nothing is recorded, because of the disabled setting or a
        // null position. A death is never recorded late, for example after the setting is switched
        // on during the death screen.
        if (dead && !wasDead && config.deathPoints && pos != null) {
            DeathLog.Point point = new DeathLog.Point(
                    pos[0], pos[1], pos[2], dimensionName(),
                    currentServer == null ? "" : currentServer, System.currentTimeMillis());
            deaths.add(point);
            toast("Место гибели записано", point.describe());
        }
        wasDead = dead;
    }

    /** Имена из массива "allow" пакета; нет массива — пустой набор. */
    private static Set<String> names(JsonObject frame) {
        // Keeps arrival order and drops duplicate names.
        Set<String> result = new LinkedHashSet<>();
        JsonArray list = frame.getAsJsonArray("allow");
        if (list != null) {
            list.forEach(item -> result.add(item.getAsString()));
        }
        return result;
    }

    /**
     * Имя измерения словами, а не ресурсным путём. Неизвестное измерение отдаём как есть.
     */
    private static String dimensionName() {
        String path = Game.dimensionPath();
        return switch (path) {
            case "overworld" -> "Обычный мир";
            case "the_nether" -> "Нижний мир";
            case "the_end" -> "Край";
            default -> path;
        };
    }

    /**
     * Канонический ключ адреса: "хост:порт" с хостом в нижнем регистре ({@link Locale#ROOT}).
     */
    public static String normalizeAddress(String host, int port) {
        // Locale.ROOT keeps the result independent of the system locale, which matters for case
        // mappings such as the Turkish dotted I.
        return host.toLowerCase(Locale.ROOT) + ":" + port;
    }

    /**
     * Ключ из адреса-строки, где хост и порт уже слиты ("example.com:25565"). Без порта берётся
     * порт по умолчанию; неразборчивый порт — тоже, а вся строка идёт как хост.
     */
    public static String normalizeAddress(String address) {
        // Null or empty input gives "", which never matches a real "host:port" key.
        if (address == null || address.isEmpty()) {
            return "";
        }
        // Examples: "Example.com" gives "example.com:25565", and "mc.example:25570" gives
        // "mc.example:25570".
        int idx = address.lastIndexOf(':');
        if (idx < 0) {
            return normalizeAddress(address, DEFAULT_PORT);
        }
        try {
            return normalizeAddress(address.substring(0, idx), Integer.parseInt(address.substring(idx + 1)));
        } catch (NumberFormatException e) {
            return normalizeAddress(address, DEFAULT_PORT);
        }
    }

    /**
     * Друг на том же сервере, что и мы?
     *
     * <p>Сравнивать строками нельзя: {@code "mc.example:25565"} и {@code "mc.example"} — один
     * сервер. Поэтому адрес друга сводим к тому же ключу, что и наш.
     */
    public boolean isHere(CompanionState.Friend friend) {
        // An empty friend host means no server is known, so it never counts as a match.
        return currentServer != null
                && !friend.serverHost().isEmpty()
                && currentServer.equals(normalizeAddress(friend.serverHost()));
    }

    /** Папка мира, в котором мы сейчас, либо null. */
    public String currentWorld() {
        return currentWorld;
    }

    /** Позвать друга туда, где мы сейчас: по адресу, если на сервере, в co-op, если в своём мире. */
    public void inviteHere(String userId) {
        if (bridge == null) {
            return;
        }
        if (currentServer != null) {
            int idx = currentServer.lastIndexOf(':');
            String host = currentServer.substring(0, idx);
            int port = Integer.parseInt(currentServer.substring(idx + 1));
            bridge.invite(userId, host, port);
        } else if (currentWorld != null) {
            // The server invite takes priority. A co-op invite is sent only when not on a server.
            bridge.coopInvite(userId);
        }
    }

    /** Попросить у лаунчера ссылку-приглашение. */
    public void inviteLink() {
        if (bridge == null) {
            return;
        }
        bridge.inviteLink();
    }

    /** Ответить на приглашение в co-op. */
    public void answerCoop(String sessionId, String action) {
        if (bridge == null) {
            return;
        }
        bridge.coopAnswer(sessionId, action);
    }

    /** Закрыть свою co-op-сессию. */
    public void closeCoop() {
        if (bridge == null) {
            return;
        }
        bridge.coopClose();
    }

    /**
     * Тексты исходящих сообщений, ещё не подтверждённых: clientNonce → текст.
     *
     * <p>Нужны, чтобы при отказе вернуть неотправленное обратно в поле ввода. Хранится не больше
     * PENDING_LIMIT записей — старейшие вытесняются.
     */
    @SuppressWarnings("serial")
    private final LinkedHashMap<String, String> pendingChat =
            new LinkedHashMap<String, String>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    // The 17th pending entry evicts the oldest. A rejection for an evicted nonce
                    // finds no text, so only the toast is shown.
                    return size() > PENDING_LIMIT;
                }
            };

    /**
     * Отправить сообщение в канал.
     *
     * <p>clientNonce связывает ответ лаунчера с нашим сообщением. Текст держим до подтверждения —
     * на случай отказа.
     */
    public void sendChat(String channelId, String content) {
        if (bridge == null || channelId == null) {
            return;
        }
        // A random nonce keeps concurrent messages distinct.
        String nonce = UUID.randomUUID().toString();
        synchronized (pendingChat) {
            // The entry is stored before sending, so even an immediate reply finds it.
            pendingChat.put(nonce, content);
        }
        bridge.sendChat(channelId, content, nonce);
    }

    /** Отказ в отправке: возвращаем текст в поле и говорим, отчего. */
    private void chatRejected(String clientNonce, String reason) {
        final String text;
        synchronized (pendingChat) {
            // The text is taken out under the lock before the hop to the client thread. The lambda
            // then uses this snapshot.
            text = pendingChat.remove(clientNonce);
        }
        // Возвращаем текст, только если поле ввода открыто.
        Game.onClient(() -> {
            if (text != null) {
                OverlayScreen.restoreInputIfOpen(text);
            }
        });
        toast("Сообщение не ушло", reason);
    }

    /** Запросить историю канала — придёт кадром chat.history. */
    public void requestHistory(String channelId) {
        if (bridge == null || channelId == null) {
            return;
        }
        bridge.requestHistory(channelId);
    }

    // ----- Панель друзей ---------------------------------------------------------------------

    /** Открыть или закрыть панель друзей по нажатию клавиши. */
    private void toggleOverlay() {
        if (Game.panelOpen()) {
            Game.closePanel();
            return;
        }
        if (!Game.canOpenPanel()) {
            return;
        }
        // Свежий список друзей — на каждое открытие.
        bridge.requestState("friends");
        Game.openPanel(this);
    }

    public boolean isOverlayOpen() {
        return Game.panelOpen();
    }

    // ----- Кадры от лаунчера -----------------------------------------------------------------

    private void handleFrame(JsonObject frame) {
        // Every frame must carry a string "t". Without it this line throws.
        String type = frame.get("t").getAsString();

        switch (type) {
            case "ready" -> state.applyReady(frame);
            case "state" -> state.applyState(frame);
            case "notification" -> showToast(frame.getAsJsonObject("data"));
            case "chat.message" -> {
                JsonObject message = frame.getAsJsonObject("message");
                state.addChatLine(message);
                // Своё сообщение подтвердилось — больше не держим текст на возврат.
                if (message.has("clientNonce") && !message.get("clientNonce").isJsonNull()) {
                    synchronized (pendingChat) {
                        pendingChat.remove(message.get("clientNonce").getAsString());
                    }
                }
            }
            case "chat.rejected" -> chatRejected(
                    frame.get("clientNonce").getAsString(),
                    frame.get("reason").getAsString());
            case "chat.history" -> state.applyHistory(
                    frame.get("channelId").getAsString(), frame.getAsJsonArray("messages"));
            case "coop" -> state.applyCoop(frame);
            case "cosmetics" -> cosmetics.apply(frame);
            case "presence.updated" -> {
                String userId = frame.get("userId").getAsString();
                // A JSON null presence means the friend went offline.
                boolean online = !frame.get("presence").isJsonNull();
                state.updatePresence(userId, online);
            }
            // Лаунчер просит открыть мир в LAN.
            case "lan.open" -> {
                // Fields are read here, and only the captured values reach the client thread.
                int port = frame.get("port").getAsInt();
                boolean cheats = frame.has("cheats") && frame.get("cheats").getAsBoolean();
                Set<String> allow = names(frame);
                // Открытие трогает игру — уводим его на клиентский поток.
                Game.onClient(() -> LanHost.open(port, allow, cheats));
            }
            // Новый список допущенных в открытый LAN.
            case "lan.allow" -> LanHost.setAllowed(names(frame));
            case "connect" -> connectToServer(
                    frame.get("host").getAsString(),
                    frame.get("port").getAsInt());
            case "toast" -> toast("Sonar", frame.get("text").getAsString());
            case "error" -> toast("Sonar", frame.get("message").getAsString());
            default -> {
                // Неизвестные типы пропускаем.
            }
        }
    }

    private void showToast(JsonObject notification) {
        // Тихий режим — уведомления не показываем.
        if (state.dnd()) {
            return;
        }
        toast(notification.get("title").getAsString(), notification.get("body").getAsString());
    }

    /** Показывается ли сейчас наш собственный тост — чтобы отличать его от чужих. */
    public static boolean isOwnToast() {
        return ownToast;
    }

    /**
     * True only while Game.toast runs inside the client-thread task below.
     */
    private static boolean ownToast;

    /**
     * Показать тост. Само обращение к игре уходит на клиентский поток: кадры приходят с сетевого
     * потока. См. {@link Game#onClient}.
     */
    private void toast(String title, String body) {
        Game.onClient(() -> {
            ownToast = true;
            // The finally block clears the flag even if the toast throws, so later toasts are not
            // mistaken for ours.
            try {
                Game.toast(title, body);
            } finally {
                ownToast = false;
            }
        });
    }

    /** Подключиться к серверу по адресу — с клиентского потока. */
    public void connectToServer(String host, int port) {
        Game.onClient(() -> Game.connect(host, port));
    }
}
