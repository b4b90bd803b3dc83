/* Stand-in for Minecraft's chat Component (stubs/, not the game): plain text with a style. */
package net.minecraft.network.chat;

public interface Component {
    String getString();

    Style getStyle();

    static MutableComponent m_237113_(String text) {
        return literal(text);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
