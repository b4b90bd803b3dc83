/* Stand-in for Minecraft's Scoreboard (stubs/, not the game): teams and their members; a member is in one team at most. */
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Holds teams only; the game's scoreboard also holds objectives and scores.
 */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByMember = new HashMap<>();

    /** getPlayerTeam. */
    @Nullable
    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    /** addPlayerTeam. */
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    /** addPlayerToTeam. */
    public boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam old = teamsByMember.get(member);
        if (old != null) m_6519_(member, old);
        teamsByMember.put(member, team);
        return team.getPlayers().add(member);
    }

    /** getPlayersTeam. */
    @Nullable
    public PlayerTeam m_83500_(String member) {
        return teamsByMember.get(member);
    }

    /** removePlayerFromTeam. */
    public void m_6519_(String member, PlayerTeam team) {
        if (teamsByMember.get(member) != team) throw new IllegalStateException("Player is either on another team or not on any team.");
        teamsByMember.remove(member);
        team.getPlayers().remove(member);
    }
}
