/* Stand-in for Minecraft's PlayerTeam (stubs/, not the game): a name, a colour and members. */
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.WHITE;

    PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPlayers() {
        return players;
    }

    /** setColor. */
    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }
}
