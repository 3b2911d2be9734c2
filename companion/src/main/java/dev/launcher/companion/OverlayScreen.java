/*
 * Draws a fixed-size panel centred on the screen with three tabs (chat, friends and settings) and
 * turns mouse, wheel and key input into calls on the companion mod. Each onDraw rebuilds
 * everything from mod.state() and mod.config(): the title, the tabs, the body of the current tab
 * and a footer hint. Tab bodies turn their content into text lines or PanelRow drawers and pass
 * them to drawScrollable or drawRows, which clamp the stored scroll offset and write it back.
 * Every drawn button also registers a Hotspot, and onClick can only act on what the last onDraw
 * produced. Typed characters, paste and Enter edit and send the chat input only while the chat tab
 * is active.
 */
package dev.launcher.companion;

import dev.launcher.companion.compat.Canvas;
import dev.launcher.companion.compat.CompatScreen;
import dev.launcher.companion.compat.Game;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

/**
 * Панель сонара: чат, друзья, настройки сопровождения.
 * Открывается и закрывается Shift+Tab.
 */
public final class OverlayScreen extends CompatScreen {

    /**
     * Layout sizes in pixels; every position follows from these. With PANEL_W 320 and PAD 8, the
     * content area is 304 pixels wide.
     */
    private static final int PANEL_W = 320;
    private static final int PANEL_H = 208;
    private static final int PAD = 8;
    private static final int LINE = 10;
    private static final int HEAD = 12;
    private static final int TAB_H = 14;
    private static final int BUTTON_H = 14;
    private static final int INPUT_H = 14;
    /**
     * Maximum number of chars append lets into the chat input.
     */
    private static final int INPUT_LIMIT = 500;
    /**
     * Packed colour values passed unchanged to Canvas.fill and Canvas.text.
     */
    private static final int COLOR_PANEL = 0xE0101218;
    private static final int COLOR_BORDER = 0x50FFFFFF;
    private static final int COLOR_TITLE = 0xFFFFFFFF;
    private static final int COLOR_SECTION = 0xFF8A93AD;
    private static final int COLOR_TEXT = 0xFFC8C8C8;
    private static final int COLOR_ONLINE = 0xFF7FD97F;
    private static final int COLOR_DIM = 0xFF808080;
    private static final int COLOR_BUTTON = 0xFF2A3040;
    private static final int COLOR_BUTTON_HOVER = 0xFF3C4658;
    private static final int COLOR_TAB = 0xFF1A1F2A;
    private static final int COLOR_TAB_ACTIVE = 0xFF3C4658;
    private static final int COLOR_INPUT = 0xFF1A1F2A;
    private static final int COLOR_SCROLLBAR = 0x60FFFFFF;

    /**
     * Declaration order sets the tab order from left to right, and the value count sets how wide
     * drawTabs makes each tab.
     */
    private enum Tab {
        CHAT("Чат"),
        FRIENDS("Друзья"),
        SETTINGS("Настройки");

        private final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /**
     * Source of all shown state and config, and the target of every button action.
     */
    private final CompanionMod mod;
    /**
     * Cleared at the start of each onDraw and refilled by drawTabs and drawButton. onClick scans
     * it in insertion order, so where areas overlap, the one drawn first wins.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    private Tab tab = Tab.CHAT;
    /**
     * The selection is kept as an id, not an index, so it survives reordering of the channel list.
     * It is null while there are no channels.
     */
    private String channelId;
    private String input = "";

    // chatScroll — смещение вверх от самого низа; у остальных вкладок — индекс первой строки
    private int chatScroll;
    private int friendsScroll;
    private int settingsScroll;

    /**
     * Recomputed every frame and read by row drawers and the scrollbar to right-align controls
     * against the panel edge.
     */
    private int panelX;
    private int panelY;

    public OverlayScreen(CompanionMod mod) {
        super("Sonar");
        this.mod = mod;
    }

    /**
     * Picks a channel as soon as the screen opens, which may request that channel's history.
     */
    protected void init() {
        ensureChannel();
    }

    private void ensureChannel() {
        // Falls back to the first channel both when nothing is selected and when the selected id
        // has left the channel list.
        if (channelId == null || currentChannel() == null) {
            selectChannel(0);
        }
    }

    /**
     * floorMod wraps in both directions: with 3 channels, index -1 selects channel 2 and index 3
     * selects channel 0. Selecting the channel already shown returns early, so its scroll is kept
     * and its history is not requested again. A real change resets the scroll to the newest line
     * and asks the mod for that channel's history.
     */
    private void selectChannel(int index) {
        List<CompanionState.Channel> channels = mod.state().channels();
        if (channels.isEmpty()) {
            channelId = null;
            return;
        }
        String next = channels.get(Math.floorMod(index, channels.size())).id();
        if (next.equals(channelId)) {
            return;
        }
        channelId = next;
        chatScroll = 0;
        mod.requestHistory(next);
    }

    /**
     * Linear search by id. It returns -1 when channelId is null or no longer present, and the
     * arrow buttons then step from -1 to -2 or 0.
     */
    private int channelIndex() {
        List<CompanionState.Channel> channels = mod.state().channels();
        for (int index = 0; index < channels.size(); index++) {
            if (channels.get(index).id().equals(channelId)) {
                return index;
            }
        }
        return -1;
    }

    private CompanionState.Channel currentChannel() {
        int index = channelIndex();
        return index < 0 ? null : mod.state().channels().get(index);
    }

    @Override
    protected void onDraw(Canvas context, int mouseX, int mouseY, float delta) {
        hotspots.clear();
        // Integer centring. A screen 854 wide gives panelX = (854 - 320) / 2 = 267.
        panelX = (width - PANEL_W) / 2;
        panelY = (height - PANEL_H) / 2;

        context.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, COLOR_PANEL);
        drawBorder(context, panelX, panelY, PANEL_W, PANEL_H);

        int left = panelX + PAD;
        int y = panelY + PAD;

        context.text("Sonar · " + mod.state().username(), left, y, COLOR_TITLE);
        // The close button sits in the top-right corner, 3 pixels above the title text so its
        // label lines up with the title.
        drawButton(context, panelX + PANEL_W - PAD - HEAD, y - 3, HEAD, HEAD, "\u00d7", mouseX, mouseY,
                this::closePanel);
        y += HEAD + 2;

        y = drawTabs(context, left, y, mouseX, mouseY);
        int bodyTop = y;
        // The body stops above the footer line and, on the chat tab, also leaves INPUT_H plus 3
        // pixels for the input box. With panelY 100, that is 100 + 208 - 8 - 10 - 17 = 273 on chat
        // and 290 elsewhere.
        int bodyBottom = panelY + PANEL_H - PAD - LINE - (tab == Tab.CHAT ? INPUT_H + 3 : 0);

        switch (tab) {
            case CHAT -> renderChat(context, left, bodyTop, bodyBottom, mouseX, mouseY);
            case FRIENDS -> renderFriends(context, left, bodyTop, bodyBottom, mouseX, mouseY);
            case SETTINGS -> renderSettings(context, left, bodyTop, bodyBottom, mouseX, mouseY);
        }

        // The footer is drawn 7 pixels above the bottom padding, inside the LINE reserved for it
        // in bodyBottom.
        context.text(footerHint(), left, panelY + PANEL_H - PAD - 7, COLOR_DIM);
    }

    private String footerHint() {
        return switch (tab) {
            case CHAT -> "Shift+Tab — закрыть · ←→ канал · колесо — прокрутка";
            case FRIENDS -> "Shift+Tab — закрыть · колесо — прокрутка";
            case SETTINGS -> "Shift+Tab — закрыть · всё сохраняется сразу";
        };
    }

    /**
     * Each tab gets (320 - 16) / 3 = 101 pixels and is filled 99 wide, which leaves a 2-pixel gap.
     * The friends tab shows the total of server and coop invites, so 1 + 2 pending gives the label
     * with " +3". The method returns the y where the tab body starts, 4 pixels below the tabs.
     */
    private int drawTabs(Canvas context, int left, int y, int mouseX, int mouseY) {
        Tab[] tabs = Tab.values();
        int width = (PANEL_W - PAD * 2) / tabs.length;
        for (int index = 0; index < tabs.length; index++) {
            Tab item = tabs[index];
            int x = left + index * width;
            boolean active = item == tab;
            context.fill(x, y, x + width - 2, y + TAB_H, active ? COLOR_TAB_ACTIVE : COLOR_TAB);
            int waiting = mod.state().invites().size() + mod.state().coop().invites().size();
            String label = item == Tab.FRIENDS && waiting > 0 ? item.label + " +" + waiting : item.label;
            int textX = x + (width - 2 - Canvas.textWidth(label)) / 2;
            context.text(label, textX, y + 3, active ? COLOR_TITLE : COLOR_TEXT);
            // The lambda captures this tab's value, so a click switches tabs and the new body
            // appears on the next frame.
            hotspots.add(new Hotspot(x, y, x + width - 2, y + TAB_H, () -> tab = item));
        }
        return y + TAB_H + 4;
    }

    private void renderChat(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
        // Checked again every frame because the channel list can change while the panel is open.
        ensureChannel();
        CompanionState.Channel channel = currentChannel();

        int y = drawChannelHeader(context, channel, left, top, mouseX, mouseY);

        List<CompanionState.ChatLine> chat = mod.state().chat(channelId);
        List<String> lines = new ArrayList<>();
        for (CompanionState.ChatLine line : chat) {
            lines.add(clip(line.author() + ": " + line.content(), PANEL_W));
        }

        // The clamped offset is stored back, so scrolling past the oldest line stops there instead
        // of piling up.
        chatScroll = drawScrollable(context, lines, left, y, bottom, chatScroll, "пусто");
        // The input box is drawn 2 pixels below the body, in the space that onDraw reserved for
        // it.
        drawInput(context, channel, left, bottom + 2);
    }

    private int drawChannelHeader(Canvas context, CompanionState.Channel channel,
            int left, int y, int mouseX, int mouseY) {
        // With no channel there are no arrows. The method returns one pixel row less than when
        // buttons are drawn.
        if (channel == null) {
            context.text("нет каналов", left, y + 2, COLOR_DIM);
            return y + HEAD;
        } else {
            // The index is looked up again at click time, so the arrows step from whatever channel
            // is current when clicked.
            drawButton(context, left, y, HEAD, HEAD, "<", mouseX, mouseY, () -> selectChannel(channelIndex() - 1));
            drawButton(context, panelX + PANEL_W - PAD - HEAD, y, HEAD, HEAD, ">", mouseX, mouseY,
                    () -> selectChannel(channelIndex() + 1));

            String title = clip(channel.title(), PANEL_W - 40);
            // The title is clipped to 264 pixels of text and centred within the 304-pixel content
            // width.
            context.text(title, left + (PANEL_W - PAD * 2 - Canvas.textWidth(title)) / 2, y + 2, COLOR_SECTION);
        }
        return y + HEAD + 2;
    }

    private void drawInput(Canvas context, CompanionState.Channel channel, int left, int y) {
        boolean writable = channel != null && channel.canWrite();
        int right = panelX + PANEL_W - PAD;
        context.fill(left, y, right, y + INPUT_H, COLOR_INPUT);

        // tail keeps the end of the typed text visible within the box width minus 8, and "_" marks
        // the caret. When writing is not allowed, the typed text is still kept but not shown.
        String shown = writable
                ? tail(input, right - left - 8) + "_"
                : "писать сюда нельзя";
        context.text(shown, left + 3, y + 3, writable ? COLOR_TITLE : COLOR_DIM);
    }

    /**
     * Rows are built in this fixed order: coop invites with answer buttons, coop status, server
     * invites, the invite-link button, then the friends heading and one row per friend. The
     * lambdas capture each invite or friend, so a button acts on the entry it was drawn for.
     */
    private void renderFriends(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
        CompanionState state = mod.state();
        CompanionState.Coop coop = state.coop();
        List<PanelRow> rows = new ArrayList<>();

        for (CompanionState.CoopInvite invite : coop.invites()) {
            rows.add(new PanelRow(LINE, (ctx, x, y, mx, my) -> ctx.text(
                    clip(invite.from() + " зовёт в мир «" + invite.worldName() + "»", PANEL_W),
                    x, y, COLOR_ONLINE)));
            rows.add(new PanelRow(LINE + 8, (ctx, x, y, mx, my) -> {
                drawButton(ctx, x, y, 68, BUTTON_H, "Пойти", mx, my,
                        () -> mod.answerCoop(invite.sessionId(), "join"));
                drawButton(ctx, x + 72, y, 68, BUTTON_H, "Отклонить", mx, my,
                        () -> mod.answerCoop(invite.sessionId(), "decline"));
            }));
        }

        rows.addAll(coopStatusRows(coop));

        for (CompanionState.Invite invite : state.invites()) {
            rows.add(new PanelRow(LINE, (ctx, x, y, mx, my) -> ctx.text(
                    clip(invite.from() + " → " + invite.serverName(), PANEL_W),
                    x, y, COLOR_ONLINE)));
            rows.add(new PanelRow(LINE + 8, (ctx, x, y, mx, my) -> {
                // Accepting only notifies the bridge. Declining also drops the invite from local
                // state at once, so its rows vanish on the next frame.
                drawButton(ctx, x, y, 68, BUTTON_H, "Зайти", mx, my, () -> mod.bridge().answerInvite(invite.id(), "accept"));
                drawButton(ctx, x + 72, y, 68, BUTTON_H, "Отклонить", mx, my, () -> {
                    mod.bridge().answerInvite(invite.id(), "decline");
                    mod.state().removeInvite(invite.id());
                });
            }));
        }

        // The link button is offered unless a coop world is being visited or opened.
        if (!coop.visiting() && !coop.opening()) {
            rows.add(new PanelRow(LINE + 8, (ctx, x, y, mx, my) -> drawButton(ctx, x, y, 140, BUTTON_H,
                    "Ссылка для друга", mx, my, mod::inviteLink)));
        }

        List<CompanionState.Friend> friends = state.friends();
        // The heading counts friends for whom mod.isHere is true, for example "Друзья · здесь 2".
        long here = friends.stream().filter(mod::isHere).count();
        rows.add(section(here > 0 ? "Друзья · здесь " + here : "Друзья"));
        if (friends.isEmpty()) {
            rows.add(new PanelRow(LINE, (ctx, x, y, mx, my) -> ctx.text("никого нет в сети", x, y, COLOR_DIM)));
        } else {
            for (CompanionState.Friend friend : friends) {
                rows.add(new PanelRow(LINE, (ctx, x, y, mx, my) -> drawFriend(ctx, friend, x, y, mx, my)));
            }
        }

        friendsScroll = drawRows(context, rows, left, top, bottom, friendsScroll, mouseX, mouseY);
    }

    /**
     * Coop states are checked in priority order (opening, then visiting, then hosting), and only
     * the first match adds rows. When none applies, the list is empty.
     */
    private List<PanelRow> coopStatusRows(CompanionState.Coop coop) {
        List<PanelRow> rows = new ArrayList<>();
        if (coop.opening()) {
            rows.add(section("Открываем мир для друзей"));
            return rows;
        }
        if (coop.visiting()) {
            rows.add(section("Вы в мире «" + coop.worldName() + "» у " + coop.hostName()));
            rows.add(new PanelRow(LINE + 8, (ctx, x, y, mx, my) -> drawButton(ctx, x, y, 68, BUTTON_H,
                    "Выйти", mx, my, mod::closeCoop)));
            return rows;
        }
        if (!coop.hosting()) {
            return rows;
        }
        rows.add(section(coop.guestNames().isEmpty()
                ? "Ваш мир открыт для друзей"
                : "Ваш мир открыт · " + String.join(", ", coop.guestNames())));
        rows.add(new PanelRow(LINE + 8, (ctx, x, y, mx, my) -> drawButton(ctx, x, y, 96, BUTTON_H,
                "Закрыть мир", mx, my, mod::closeCoop)));
        return rows;
    }

    private int drawFriend(Canvas context, CompanionState.Friend friend, int left, int y, int mouseX, int mouseY) {
        CompanionState.Coop coop = mod.state().coop();
        boolean here = mod.isHere(friend);
        boolean invited = coop.guestIds().contains(friend.id());
        // On a server, a friend can be called unless this player is visiting a coop world.
        // Otherwise there must be a current world that is not still being opened.
        boolean somewhereToCall = mod.currentServer() != null
                ? !coop.visiting()
                : mod.currentWorld() != null && !coop.opening();
        boolean canInvite = !here && !invited && somewhereToCall;
        String text = here ? friend.username() + " — здесь" : friend.username() + " — " + friend.presence();
        // When a button or the "позван" label sits on the right, the name text gets 56 pixels less
        // width so the two do not overlap.
        context.text(clip(text, !canInvite && !invited ? PANEL_W : PANEL_W - 56), left, y,
                here || invited || friend.playing() ? COLOR_ONLINE : COLOR_TEXT);

        if (invited) {
            context.text("позван", panelX + PANEL_W - PAD - Canvas.textWidth("позван"), y, COLOR_DIM);
        } else if (canInvite) {
            drawButton(context, panelX + PANEL_W - PAD - 46, y - 2, 46, 12, "позвать",
                    mouseX, mouseY, () -> mod.inviteHere(friend.id()));
        }
        return y + LINE;
    }

    /**
     * Rows are rebuilt from config every frame, so labels always show current values. The HUD
     * sub-options appear only while config.hud is on, so turning it off shortens the list, and
     * drawRows clamps the scroll to match.
     */
    private void renderSettings(Canvas context, int left, int top, int bottom, int mouseX, int mouseY) {
        CompanionConfig config = mod.config();
        List<PanelRow> rows = new ArrayList<>();

        DeathLog.Point death = mod.deaths().last();
        if (death != null) {
            rows.add(section("Последняя гибель"));
            rows.add(new PanelRow(LINE + 4, (ctx, x, y, mx, my) -> {
                ctx.text(clip(death.describe(), PANEL_W - 60), x, y, COLOR_TEXT);
                // Copies death.coords() rather than the described text shown on the left.
                drawButton(ctx, panelX + PANEL_W - PAD - 56, y - 2, 56, 12, "копировать",
                        mx, my, () -> copyToClipboard(death.coords()));
            }));
        }

        rows.add(section("Поверх игры"));
        rows.add(toggle("Показывать сведения", config.hud, () -> config.hud = !config.hud));
        if (config.hud) {
            rows.add(toggle("Координаты", config.hudCoords, () -> config.hudCoords = !config.hudCoords));
            rows.add(toggle("Пинг", config.hudPing, () -> config.hudPing = !config.hudPing));
            rows.add(toggle("Броня", config.hudArmor, () -> config.hudArmor = !config.hudArmor));
            rows.add(toggle("Зелья", config.hudEffects, () -> config.hudEffects = !config.hudEffects));
            rows.add(toggle("Игроки рядом", config.hudPlayers, () -> config.hudPlayers = !config.hudPlayers));
            rows.add(new PanelRow(LINE + 6, (ctx, x, y, mx, my) -> {
                ctx.text("Угол экрана", x, y + 2, COLOR_TEXT);
                // This row is not built with toggle, so it saves config itself after cycling the
                // corner.
                drawButton(ctx, panelX + PANEL_W - PAD - 84, y, 84, BUTTON_H, config.cornerLabel(), mx, my, () -> {
                    config.nextCorner();
                    config.save();
                });
            }));
        }

        rows.add(section("В игре"));
        rows.add(toggle("Запоминать место гибели", config.deathPoints, () -> config.deathPoints = !config.deathPoints));
        rows.add(toggle("Камера не качается", config.steadyCamera, () -> config.steadyCamera = !config.steadyCamera));
        rows.add(toggle("Зум по C", config.zoom, () -> config.zoom = !config.zoom));
        rows.add(toggle("Возвращаться на сервер", config.autoReconnect, () -> config.autoReconnect = !config.autoReconnect));
        rows.add(toggle("Тишина: без всплывашек игры", config.quietGame, () -> config.quietGame = !config.quietGame));

        settingsScroll = drawRows(context, rows, left, top, bottom, settingsScroll, mouseX, mouseY);
    }

    private PanelRow section(String title) {
        // Section headings take HEAD pixels, which is taller than a plain LINE row.
        return new PanelRow(HEAD, (ctx, x, y, mx, my) -> ctx.text(title, x, y + 2, COLOR_SECTION));
    }

    /**
     * on is captured when the row is built in this frame and only picks the label. action flips
     * the config field, then config is saved at once, which is the promise the settings footer
     * makes.
     */
    private PanelRow toggle(String label, boolean on, Runnable action) {
        return new PanelRow(LINE + 6, (ctx, x, y, mx, my) -> {
            ctx.text(label, x, y + 3, COLOR_TEXT);
            drawButton(ctx, panelX + PANEL_W - PAD - 40, y, 40, BUTTON_H, on ? "вкл" : "выкл", mx, my, () -> {
                action.run();
                mod.config().save();
            });
        });
    }

    private int drawScrollable(Canvas context, List<String> lines, int left, int top, int bottom,
            int offset, String empty) {
        if (lines.isEmpty()) {
            context.text(empty, left, top, COLOR_DIM);
            return 0;
        }
        // At least one line is shown even when the body is shorter than LINE.
        int rows = Math.max(1, (bottom - top) / LINE);
        int hidden = Math.max(0, lines.size() - rows);
        int safeOffset = Math.min(Math.max(offset, 0), hidden);

        int end = lines.size() - safeOffset;
        int start = Math.max(0, end - rows);
        int y = top;
        for (int index = start; index < end; index++) {
            context.text(lines.get(index), left, y, COLOR_TEXT);
            y += LINE;
        }
        drawScrollbar(context, top, bottom, lines.size(), rows, start);
        return safeOffset;
    }

    /**
     * The thumb length is proportional to the visible share, with a minimum of 6 pixels, and its
     * position follows first over the largest possible first. With a 100-pixel track, 25 lines and
     * 8 rows, the thumb is 32 pixels; at first 17 it sits at top + 68 * 17 / 17 = top + 68. It is
     * 2 pixels wide, 3 pixels in from the panel's right edge.
     */
    private void drawScrollbar(Canvas context, int top, int bottom, int total, int rows, int first) {
        if (total <= rows || bottom <= top) {
            return;
        }
        int trackHeight = bottom - top;
        int thumbHeight = Math.max(6, trackHeight * rows / total);
        int thumbY = top + (trackHeight - thumbHeight) * first / Math.max(1, total - rows);
        int x = panelX + PANEL_W - 3;
        context.fill(x, thumbY, x + 2, thumbY + thumbHeight, COLOR_SCROLLBAR);
    }

    /** Рисует одну строку прокручиваемой вкладки. */
    private interface Drawer {
        void draw(Canvas context, int x, int y, int mouseX, int mouseY);
    }

    /**
     * height is in pixels and is used by drawRows to decide what fits. The drawer receives the
     * row's top-left corner and the mouse position.
     */
    private record PanelRow(int height, Drawer draw) {}

    private int drawRows(Canvas context, List<PanelRow> rows, int left, int top, int bottom,
            int offset, int mouseX, int mouseY) {
        // сколько строк реально влезает вниз с конца списка
        int last = rows.size();
        int used = 0;
        // Walking back from the end finds last, the smallest first index that still fills the
        // body. With 12 rows of 10 pixels and a 100-pixel body, last is 2, so an offset of 5 is
        // clamped to 2 and no blank space is left below the list.
        while (last > 0 && used + rows.get(last - 1).height() <= bottom - top) {
            used += rows.get(last - 1).height();
            last--;
        }
        int first = Math.min(Math.max(offset, 0), last);

        int y = top;
        int drawn = 0;
        for (int index = first; index < rows.size(); index++) {
            PanelRow row = rows.get(index);
            // Rows differ in height, so drawing stops before the first row that would cross the
            // bottom, and drawn may be smaller than the number of rows that fit.
            if (y + row.height() > bottom) {
                break;
            }
            row.draw().draw(context, left, y, mouseX, mouseY);
            y += row.height();
            drawn++;
        }
        // The number of rows actually drawn serves as the visible count for the thumb, with at
        // least 1 to keep the division sensible.
        drawScrollbar(context, top, bottom, rows.size(), Math.max(drawn, 1), first);
        return first;
    }

    @Override
    protected boolean onScroll(double mouseX, double mouseY, double amount) {
        // Only the wheel direction counts: each notch or arrow press moves three lines or rows
        // whatever the amount. A zero amount leaves the event unhandled.
        int step = (int) Math.signum(amount) * 3;
        if (step == 0) {
            return false;
        }
        switch (tab) {
            // A positive amount raises the chat offset because it counts from the bottom, while
            // the other tabs lower their first index. Only the lower bound is set here; drawing
            // clamps the upper bound.
            case CHAT -> chatScroll = Math.max(0, chatScroll + step);
            case FRIENDS -> friendsScroll = Math.max(0, friendsScroll - step);
            case SETTINGS -> settingsScroll = Math.max(0, settingsScroll - step);
        }
        return true;
    }

    /**
     * Four 1-pixel strips drawn inside the rectangle, so the border does not widen the panel.
     */
    private void drawBorder(Canvas context, int x, int y, int width, int height) {
        context.fill(x, y, x + width, y + 1, COLOR_BORDER);
        context.fill(x, y + height - 1, x + width, y + height, COLOR_BORDER);
        context.fill(x, y, x + 1, y + height, COLOR_BORDER);
        context.fill(x + width - 1, y, x + width, y + height, COLOR_BORDER);
    }

    private void drawButton(Canvas context, int x, int y, int width, int height, String label,
            int mouseX, int mouseY, Runnable action) {
        // The bounds are half-open, the same as Hotspot.contains, so the hover highlight and the
        // clickable area match exactly.
        boolean hover = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        context.fill(x, y, x + width, y + height, hover ? COLOR_BUTTON_HOVER : COLOR_BUTTON);
        int textX = x + (width - Canvas.textWidth(label)) / 2;
        // Centres text 8 pixels tall; a 14-pixel button puts it 3 pixels down.
        int textY = y + (height - 8) / 2;
        context.text(label, textX, textY, COLOR_TITLE);
        // Registering here means a button can only be clicked if it was drawn in the last frame,
        // including buttons inside scrolled rows.
        hotspots.add(new Hotspot(x, y, x + width, y + height, action));
    }

    /** Обрезает строку так, чтобы она влезла в panelW пикселей за вычетом полей. */
    private String clip(String text, int panelW) {
        // The argument is a width budget, not necessarily the panel width. PANEL_W - 40 leaves 264
        // pixels for text.
        int available = panelW - PAD * 2;
        if (Canvas.textWidth(text) <= available) {
            return text;
        }
        String cut = text;
        // Drops one char per step until the text plus the ellipsis fits. At least one char is
        // always kept, even if that still overflows.
        while (cut.length() > 1 && Canvas.textWidth(cut + "…") > available) {
            cut = cut.substring(0, cut.length() - 1);
        }
        return cut + "…";
    }

    /**
     * The mirror of clip: it cuts from the front so the newest typed chars and the caret stay
     * visible, again keeping at least one char.
     */
    private String tail(String text, int limit) {
        String cut = text;
        while (cut.length() > 1 && Canvas.textWidth(cut) > limit) {
            cut = cut.substring(1);
        }
        return cut;
    }

    // ---- ввод

    @Override
    protected boolean onClick(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. The first hotspot containing the point runs, and the
        // click is then reported as handled.
        if (button != 0) {
            return false;
        }
        for (Hotspot hotspot : hotspots) {
            if (hotspot.contains(mouseX, mouseY)) {
                hotspot.action().run();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onKey(int keyCode) {
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            return true; // Tab поглощаем
        }
        if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) {
            // The arrow keys reuse onScroll with the wheel's sign convention, so Up acts like
            // scrolling up on every tab.
            return onScroll(0, 0, keyCode == GLFW.GLFW_KEY_UP ? 1 : -1);
        }
        // The remaining keys edit or switch the chat, so other tabs leave them unhandled.
        if (tab != Tab.CHAT) {
            return false;
        }
        return switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT -> {
                selectChannel(channelIndex() - 1);
                yield true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                selectChannel(channelIndex() + 1);
                yield true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!input.isEmpty()) {
                    // Removes the last UTF-16 unit of the input.
                    input = input.substring(0, input.length() - 1);
                }
                yield true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                submit();
                yield true;
            }
            case GLFW.GLFW_KEY_V -> {
                // Only Ctrl+V is consumed here; plain V returns false.
                if (controlDown()) {
                    append(clipboard());
                    yield true;
                }
                yield false;
            }
            default -> false;
        };
    }

    @Override
    protected boolean onChar(String text) {
        // Characters are appended even when the channel is read-only; submit refuses to send them
        // later.
        if (tab != Tab.CHAT) {
            return false;
        }
        append(text);
        return true;
    }

    private boolean controlDown() {
        // Reads both Control keys straight from GLFW. A zero handle means there is no window to
        // query, so the answer is false.
        long handle = windowHandle();
        if (handle == 0L) {
            return false;
        }
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS;
    }

    private void append(String text) {
        // Line breaks and tabs become spaces so the input stays on one line.
        String cleaned = text.replaceAll("[\\r\\n\\t]", " ");
        if (input.length() + cleaned.length() > INPUT_LIMIT) {
            // Pasted text is cut to the room left: with 495 chars typed, a 20-char paste keeps 5.
            // Math.max keeps the cut at zero if the input is already over the limit.
            cleaned = cleaned.substring(0, Math.max(0, INPUT_LIMIT - input.length()));
        }
        input = input + cleaned;
    }

    private void submit() {
        CompanionState.Channel channel = currentChannel();
        String text = input.trim();
        // A refused send leaves the input untouched so nothing typed is lost.
        if (channel == null || !channel.canWrite() || text.isEmpty()) {
            return;
        }
        mod.sendChat(channel.id(), text);
        input = "";
        // After sending, the view returns to the newest line.
        chatScroll = 0;
    }

    /** Подставляет текст в поле ввода, если оно пусто. */
    public void restoreInput(String text) {
        // The text is only filled in when the field is empty, so anything the user is typing is
        // never overwritten.
        if (input.isEmpty()) {
            input = text;
        }
    }

    /**
     * Static entry point for code without a reference to the screen. Nothing happens when
     * Game.currentPanel() reports no open panel.
     */
    public static void restoreInputIfOpen(String text) {
        OverlayScreen open = Game.currentPanel();
        if (open != null) {
            open.restoreInput(text);
        }
    }

    /**
     * A screen-space rectangle, inclusive at x1 and y1 and exclusive at x2 and y2, paired with the
     * action to run on a left click.
     */
    private record Hotspot(int x1, int y1, int x2, int y2, Runnable action) {

        boolean contains(double x, double y) {
            return x >= x1 && x < x2 && y >= y1 && y < y2;
        }
    }
}
