/*
 * Opens the running single-player world to the network and restricts who may join it to a nickname
 * allowlist. open wraps every failure of openOrThrow into a lanFailed report. openOrThrow checks
 * that a server exists and the world is ready, then installs the allowlist. If the world is
 * already published, it reports the current port; otherwise it publishes the world and then marks
 * hosting. isAllowed decides entry from the hosting flag and the allowlist. nicknameOf pulls a
 * name out of an arbitrary profile object through a reflectively found accessor, which is cached
 * per class. The state is static: the allowlist, the volatile hosting flag and the accessor cache.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Game;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Открытие одиночного мира для друзей. Пока мир открыт, пускаем только перечисленных.
 */
public final class LanHost {
    private LanHost() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(CompanionMod.MOD_ID);
    /**
     * Names are stored lower-cased with Locale.ROOT, so isAllowed ignores case.
     */
    private static final Set<String> allowed = ConcurrentHashMap.newKeySet();
    /**
     * Геттер ника ищется один раз на каждый класс профиля.
     */
    private static final Map<Class<?>, Optional<Method>> NAME_ACCESSORS = new ConcurrentHashMap<>();
    /** Пока мир не открыт, пускаем всех. */
    private static volatile boolean hosting;

    /**
     * Открывает мир на {@code port}, пуская только ники из {@code allow}; {@code cheats} включает читы.
     */
    public static void open(int port, Set<String> allow, boolean cheats) {
        try {
            openOrThrow(port, allow, cheats);
        } catch (RuntimeException | LinkageError error) {
            // Любой сбой сообщаем лаунчеру, а не роняем вызывающий поток.
            CompanionMod.instance().bridge().lanFailed(String.valueOf(error));
        }
    }

    private static void openOrThrow(int port, Set<String> allow, boolean cheats) {
        var bridge = CompanionMod.instance().bridge();
        if (!Game.serverPresent()) {
            bridge.lanFailed("Игра не в одиночном мире");
            return;
        }
        if (!Game.worldReady()) {
            bridge.lanFailed("Мир ещё загружается");
            return;
        }
        // The allowlist is replaced before any check of the published state, including on the
        // paths that later fail.
        setAllowed(allow);
        Game.allowOfflinePlayers();
        // When the world is already published, the port and cheats arguments are not used and the
        // actual server port is reported.
        if (Game.worldPublished()) {
            hosting = true;
            bridge.lanOpened(Game.serverPort());
            return;
        }
        boolean opened = Game.publishWorld(port, cheats);
        Game.allowOfflinePlayers();
        // On failure hosting is left as it was.
        if (!opened) {
            bridge.lanFailed("Не удалось занять порт " + port);
            return;
        }
        hosting = true;
        // The reported port comes from the server, not from the requested argument.
        bridge.lanOpened(Game.serverPort());
    }

    public static void setAllowed(Set<String> names) {
        // The whole set is replaced; an empty input means nobody may join while hosting.
        allowed.clear();
        for (var name : names) {
            allowed.add(name.toLowerCase(Locale.ROOT));
        }
    }

    /** Сверяем по нику без учёта регистра. */
    public static boolean isAllowed(String nickname) {
        // Before a successful open, or after forget, everyone is let in.
        if (!hosting) {
            return true;
        }
        if (allowed.isEmpty()) {
            return false;
        }
        // While hosting, a null nickname is rejected.
        return nickname != null && allowed.contains(nickname.toLowerCase(Locale.ROOT));
    }

    /** Ник из профиля любого класса, через найденный для этого класса геттер. */
    public static String nicknameOf(Object profile) {
        if (profile == null) {
            return null;
        }
        // Classes whose accessor lookup found nothing yield null here, and isAllowed then rejects
        // that null while hosting.
        var accessor = NAME_ACCESSORS.computeIfAbsent(profile.getClass(), LanHost::findNameAccessor).orElse(null);
        if (accessor == null) {
            return null;
        }
        try {
            Object value = accessor.invoke(profile);
            // A null or non-String result gives null.
            return value instanceof String text ? text : null;
        } catch (ReflectiveOperationException | RuntimeException error) {
            LOGGER.warn("Не удалось спросить ник у {}", profile.getClass().getName(), error);
            return null;
        }
    }

    private static Optional<Method> findNameAccessor(Class<?> type) {
        // getMethod only finds public methods, including inherited ones.
        for (var candidate : new String[] {"getName", "name"}) {
            try {
                var method = type.getMethod(candidate);
                if (!returnsString(method)) {
                    continue;
                }
                return found(type, method);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Метода нет, пробуем следующий.
            }
        }
        if (type.isRecord()) {
            // У записи с единственным строковым полем это поле и есть ник.
            RecordComponent single = null;
            // A second String component resets the choice and stops, so a record like (String id,
            // String name) falls through to the scan below.
            for (var component : type.getRecordComponents()) {
                if (component.getType() == String.class) {
                    if (single != null) {
                        single = null;
                        break;
                    }
                    single = component;
                }
            }
            if (single != null && returnsString(single.getAccessor())) {
                return found(type, single.getAccessor());
            }
        }
        // Иначе первый по имени метод без аргументов, возвращающий строку, кроме toString.
        var scanned = Arrays.stream(type.getMethods())
                .filter(LanHost::returnsString)
                .filter(method -> method.getDeclaringClass() != Object.class && !"toString".equals(method.getName()))
                .min(Comparator.comparing(Method::getName))
                .orElse(null);
        if (scanned != null) {
            return found(type, scanned);
        }
        LOGGER.warn(
                "У {} не нашлось метода с ником: в мир не пустит никого",
                type.getName());
        return Optional.empty();
    }

    private static boolean returnsString(Method method) {
        return method != null && method.getParameterCount() == 0 && method.getReturnType() == String.class;
    }

    private static Optional<Method> found(Class<?> type, Method method) {
        try {
            // Under module rules setAccessible can throw, in which case the method is still
            // returned and used as is.
            method.setAccessible(true);
        } catch (RuntimeException ignored) {
            // Доступ не открылся, вызываем как есть.
        }
        LOGGER.info("Ник заходящего беру из {}.{}()", type.getName(), method.getName());
        return Optional.of(method);
    }

    public static void forget() {
        // Ending hosting makes isAllowed let everyone in again.
        hosting = false;
        allowed.clear();
    }
}
