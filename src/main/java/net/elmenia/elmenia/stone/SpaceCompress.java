package net.elmenia.elmenia.stone;

import net.elmenia.elmenia.util.DcCommands;
import net.elmenia.elmenia.util.LookRay;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Compress: while held, reels the looked-at target in toward the player. */
public final class SpaceCompress {
    private static final double RANGE = 24.0D;

    private SpaceCompress() {}

    /** Runs every tick while the stone is held; works once every 4 ticks. */
    public static void tick(ServerPlayer player) {
        if (player == null || !player.m_19880_().contains("HH.Space.Compressing")) return;
        if (player.f_19797_ % 4 != 0) return;
        Entity t = LookRay.lookTarget(player, RANGE);
        if (t == null) {
            // 20 is a multiple of 4, so this still fires once a second.
            if (player.f_19797_ % 20 == 0) {
                player.m_5661_(Component.m_237113_("Compress — no target")
                        .m_130938_(s -> s.m_178520_(0xFF5555)), true);
            }
            return;
        }
        // Same move as the gauntlet's telekinesis: face the player's eyes, then step 0.85 toward
        // them and 0.2 up.
        DcCommands.silent(player, "execute as " + t.m_20148_() + " at @s facing entity "
                + player.m_20148_() + " eyes run tp @s ^ ^0.2 ^0.85");
        t.m_20049_("HH.Fx.Portal");
        player.m_5661_(Component.m_237113_("Compress")
                .m_130938_(s -> s.m_178520_(0x55FFFF)), true);
    }
}
