package net.minecraft.client.input;

/** Stand-in for a typed character sent to a screen. */
public record CharacterEvent(int codepoint, int modifiers) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
