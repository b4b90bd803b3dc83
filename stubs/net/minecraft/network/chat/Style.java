/* Stand-in for Minecraft's chat Style (stubs/, not the game): colour and bold. */
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(-1, false);

    private final int color;
    private final boolean bold;

    private Style(int color, boolean bold) {
        this.color = color;
        this.bold = bold;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold);
    }

    public Style m_178520_(int rgb) {
        return withColor(rgb);
    }

    public Style m_131136_(Boolean bold) {
        return new Style(color, Boolean.TRUE.equals(bold));
    }

    /** The RGB colour, or -1 when none is set. */
    public int getColor() {
        return color;
    }

    public boolean isBold() {
        return bold;
    }
}
