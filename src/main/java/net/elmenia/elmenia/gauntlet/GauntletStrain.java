package net.elmenia.elmenia.gauntlet;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/** Passive XP drain while wielding (skipped in creative and spectator). */
public final class GauntletStrain {

    private GauntletStrain() {}

    public static void tick(ServerPlayer player, Map<String, Boolean> sockets) {
        if (player == null || sockets == null) return;
        // Creative and spectator players are never drained, and that includes dusted players.
        if (player.m_7500_() || player.m_5833_()) return;

        // Every interval: base XP cost + 2 per socketed stone, +4 while scorched.
        if (player.f_19797_ % GauntletIds.STRAIN_INTERVAL != 0) return;
        int count = GauntletSockets.socketCount(sockets);
        int cost = GauntletIds.STRAIN_XP + count * 2;
        if (Boolean.TRUE.equals(sockets.get(GauntletIds.NBT_SCORCHED))) cost += 4;
        player.m_6756_(-cost);
    }
}
