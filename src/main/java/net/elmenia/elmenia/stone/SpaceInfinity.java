package net.elmenia.elmenia.stone;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Infinity: SpaceStoneHandler cancels non-magic damage while the tag is present. */
public final class SpaceInfinity {
    private SpaceInfinity() {}

    /** Runs every tick while the stone is held. */
    public static void tick(ServerPlayer player) {
        if (player == null) return;
        // Action-bar reminder every 40 ticks, as for the Forcefield.
        if (player.m_19880_().contains("HH.Space.Infinity") && player.f_19797_ % 40 == 0) {
            player.m_5661_(Component.m_237113_("Infinity active")
                    .m_130938_(s -> s.m_178520_(0x55FFFF)), true);
        }
    }
}
