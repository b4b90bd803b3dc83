/* Stand-in for Minecraft's ChatFormatting (stubs/, not the game): the team colours used. */
package net.minecraft;

public enum ChatFormatting {
    WHITE, YELLOW, GOLD, RED, AQUA, GREEN, GRAY;

    public static ChatFormatting byName(String name) {
        for (ChatFormatting f : values()) {
            if (f.name().equalsIgnoreCase(name)) return f;
        }
        return null;
    }
}
