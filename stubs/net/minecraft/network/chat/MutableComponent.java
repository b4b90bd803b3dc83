/* Stand-in for Minecraft's MutableComponent (stubs/, not the game). */
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        this.style = change.apply(style);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> change) {
        return withStyle(change);
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        // Gives the bare text, while the game's toString is a debug form, so use getString when
        // the text itself is wanted.
        return text;
    }
}
