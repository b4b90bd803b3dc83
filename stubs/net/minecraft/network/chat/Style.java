/* Stand-in for Minecraft's chat Style (stubs/, not the game): the host prints plain text, so no style is kept. */
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {}

    public Style withColor(int rgb) {
        return this;
    }

    public Style m_178520_(int rgb) {
        return this;
    }

    public Style m_131136_(Boolean bold) {
        return this;
    }
}
