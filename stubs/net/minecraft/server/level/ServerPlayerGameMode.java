/* Stand-in for Minecraft's ServerPlayerGameMode (stubs/, not the game). */
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** getGameModeForPlayer. */
    public GameType m_9290_() {
        return player.getGameMode();
    }
}
