/*
 * Runs per-player upkeep for holding an Infinity Stone power. It resets shrunken Pehkui combat
 * scales, records whether a stone power is held in a persistent flag, and drains experience at a
 * fixed interval while one is held. tick is the only entry point. hasInfinityStone probes each
 * stone id through the Palladium power APIs. repairCombatScales sets the attack, attack-speed and
 * defense scales back to 1 and, when asked, also resets an out-of-range base scale. The
 * HHInfinityHolding flag lets the code notice the first tick after a stone is let go, so it
 * repairs scales once at that moment.
 */
package net.elmenia.elmenia.gauntlet;

import net.elmenia.elmenia.DcIds;
import net.elmenia.elmenia.compat.DcPehkui;
import net.elmenia.elmenia.stone.TimeAgeBeam;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.PowerUtil;
import net.threetag.palladium.power.SuperpowerUtil;

/** Small upkeep while an Infinity Stone is held. */
public final class InfinityStrain {

    private static final ResourceLocation[] STONE_POWERS = {
            DcIds.SPACE_STONE,
            DcIds.POWER_STONE,
            DcIds.MIND_STONE,
            DcIds.REALITY_STONE,
            DcIds.SOUL_STONE,
            DcIds.TIME_STONE
    };

    private InfinityStrain() {}

    public static void tick(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_) return;
        // Players in creative or spectator mode (the same two checks gameModeName uses) get no
        // upkeep at all, including no scale repair.
        if (player.m_7500_() || player.m_5833_()) return;

        // Periodically repair a shrunken attack scale unless the player is being aged.
        if (player.f_19797_ % 40 == 0 && !TimeAgeBeam.isAgingTarget(player.m_20148_())) {
            float atk = DcPehkui.getScale(player, "pehkui:attack");
            // An attack scale below 0.90, for example 0.5, sends all three combat scales back to
            // 1, and a base scale outside 0.45–2.2 is reset too.
            if (atk < 0.90f) repairCombatScales(player, true);
        }
        boolean holding = hasInfinityStone(player);
        if (!holding) {
            // The flag is still present only on the first tick after letting go, so the repair
            // runs once per release rather than on every tick.
            if (player.getPersistentData().m_128471_("HHInfinityHolding")) {
                player.getPersistentData().m_128473_("HHInfinityHolding");
                repairCombatScales(player, true);
            }
            return;
        }
        player.getPersistentData().m_128379_("HHInfinityHolding", true);
        // Drain a little XP every 40 ticks while a stone is held.
        if (player.f_19797_ % GauntletIds.BARE_STRAIN_INTERVAL != 0) return;
        player.m_6756_(-GauntletIds.BARE_STRAIN_XP);
    }

    private static boolean hasInfinityStone(Player player) {
        for (ResourceLocation id : STONE_POWERS) {
            try {
                // If the Palladium power lookup throws, the superpower lookup is tried for the
                // same id; a failure there is swallowed and the loop moves on to the next stone.
                if (PowerUtil.hasPower(player, id)) return true;
            } catch (Throwable ignored) {
                try {
                    if (SuperpowerUtil.hasSuperpower(player, id)) return true;
                } catch (Throwable ignoredToo) {
                }
            }
        }
        return false;
    }

    private static void repairCombatScales(ServerPlayer player, boolean includeBase) {
        DcPehkui.setById(player, "pehkui:attack", 1f);
        DcPehkui.setById(player, "pehkui:attack_speed", 1f);
        DcPehkui.setById(player, "pehkui:defense", 1f);
        if (includeBase) {
            float base = DcPehkui.getScale(player, "pehkui:base");
            // A base scale inside 0.45–2.2 is left alone so deliberate resizing survives; for
            // example, 0.3 or 2.5 is reset to 1.
            if (base < 0.45f || base > 2.2f) {
                DcPehkui.setById(player, "pehkui:base", 1f);
            }
        }
    }
}
