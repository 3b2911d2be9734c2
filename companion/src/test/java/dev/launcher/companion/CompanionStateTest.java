/*
 * Feeds CompanionState hand-written JSON frames through applyState, applyCoop, addChatLine and
 * applyHistory, then checks the lists and records it exposes. json() parses each literal into the
 * JsonObject those calls take.
 */
package dev.launcher.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.Test;

/** CompanionState's reading of the launcher's frames. */
class CompanionStateTest {

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void stateFrameReplacesFriendsInvitesAndChannels() {
        CompanionState state = new CompanionState();
        // Four friends cover each presence: playing with a server host, playing without one,
        // online, and a null presence. Only the second channel sets canWrite.
        state.applyState(json("{\"friends\":["
                + "{\"user\":{\"id\":\"1\",\"username\":\"A\",\"presence\":{\"state\":\"playing\",\"serverHost\":\"mc.example\"}}},"
                + "{\"user\":{\"id\":\"2\",\"username\":\"B\",\"presence\":{\"state\":\"playing\"}}},"
                + "{\"user\":{\"id\":\"3\",\"username\":\"C\",\"presence\":{\"state\":\"online\"}}},"
                + "{\"user\":{\"id\":\"4\",\"username\":\"D\",\"presence\":null}}],"
                + "\"invites\":[{\"id\":\"i\",\"from\":{\"username\":\"A\"},"
                + "\"server\":{\"name\":\"S\",\"host\":\"h\",\"port\":1}}],"
                + "\"channels\":[{\"id\":\"c\",\"title\":\"T\",\"type\":\"g\"},"
                + "{\"id\":\"r\",\"title\":\"R\",\"type\":\"g\",\"canWrite\":false}]}"));
        List<CompanionState.Friend> friends = state.friends();
        // Presence becomes the server host when one is given, and otherwise a label for playing,
        // for online in the launcher or for offline. Friend order follows the frame.
        assertEquals(List.of("mc.example", "в игре", "в лаунчере", "не в сети"),
                friends.stream().map(CompanionState.Friend::presence).toList());
        assertEquals("mc.example", friends.get(0).serverHost());
        assertFalse(friends.get(2).playing());
        // The invite is flattened from its id, from.username, and the server's name, host and
        // port.
        assertEquals(new CompanionState.Invite("i", "A", "S", "h", 1), state.invites().get(0));
        // A channel without canWrite can write; only an explicit false denies it.
        assertTrue(state.channels().get(0).canWrite());
        assertFalse(state.channels().get(1).canWrite());

        // A later frame without lists empties them.
        state.applyState(json("{}"));
        assertTrue(state.friends().isEmpty() && state.invites().isEmpty() && state.channels().isEmpty());
    }

    @Test
    void coopFrameGivesTheRoleOnlyWhenHere() {
        CompanionState state = new CompanionState();
        String snapshot = "\"state\":{\"status\":\"online\",\"role\":\"host\",\"session\":{\"worldName\":\"W\","
                + "\"host\":{\"username\":\"Me\"},\"guests\":[{\"id\":\"2\",\"username\":\"B\"}]},"
                + "\"invites\":[{\"sessionId\":\"s\",\"from\":{\"username\":\"C\"},\"worldName\":\"X\"}]}";
        // Without here:true, the snapshot does not make the player the host.
        state.applyCoop(json("{" + snapshot + "}"));
        assertFalse(state.coop().hosting());
        state.applyCoop(json("{\"here\":true," + snapshot + "}"));
        CompanionState.Coop coop = state.coop();
        assertTrue(coop.hosting());
        assertFalse(coop.visiting() || coop.opening());
        // guestIds lists the id of each guest in the session.
        assertEquals(List.of("2"), coop.guestIds());
        assertEquals(new CompanionState.CoopInvite("s", "C", "X"), coop.invites().get(0));

        // A null status reads as idle, and a snapshot without invites empties the earlier ones.
        state.applyCoop(json("{\"here\":true,\"state\":{\"status\":null}}"));
        assertEquals("idle", state.coop().status());
        assertTrue(state.coop().invites().isEmpty());
    }

    @Test
    void historyReplacesItsChannelAndChatKeepsTheNewest100Lines() {
        CompanionState state = new CompanionState();
        for (int i = 0; i < 80; i++) {
            state.addChatLine(json("{\"channelId\":\"a\",\"content\":\"" + i + "\",\"author\":{\"username\":\"A\"}}"));
        }
        // Channel b's one live line has a null author; it is the line the history below must
        // replace.
        state.addChatLine(json("{\"channelId\":\"b\",\"content\":\"old\",\"author\":null}"));
        JsonArray history = new JsonArray();
        for (int i = 0; i < 50; i++) {
            history.add(json("{\"channelId\":\"b\",\"content\":\"h" + i + "\"}"));
        }
        // History replaces b's lines rather than adding to them, so b ends with exactly the 50
        // history lines and "old" is gone. The total kept is therefore 80 + 50 = 130, not 131.
        state.applyHistory("b", history);
        List<CompanionState.ChatLine> b = state.chat("b");
        assertEquals(50, b.size());
        assertEquals("h0", b.get(0).content());
        // A history line without an author is credited to the system label.
        assertEquals("система", b.get(0).author());
        // 80 + 50 lines: the 30 oldest, all of channel a, are dropped.
        List<CompanionState.ChatLine> a = state.chat("a");
        assertEquals(50, a.size());
        assertEquals("30", a.get(0).content());
    }
}
