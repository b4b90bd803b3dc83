/*
 * Runs the time stone on the server by calling TimeChrono, TimeRewind and TimeAgeBeam, in that
 * fixed order, at the end of each player tick, and by passing the death of every living entity,
 * not only players, to TimeRewind.onDeath.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.TimeAgeBeam;
import net.elmenia.elmenia.stone.TimeChrono;
import net.elmenia.elmenia.stone.TimeRewind;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class TimeStoneHandler {

    private TimeStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        TimeChrono.tick(player);
        TimeRewind.tick(player);
        TimeAgeBeam.tick(player);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // A null entity or one whose level has its f_46443_ flag set is not passed on.
        if (entity == null) return;
        if (entity.m_9236_().f_46443_) return;
        TimeRewind.onDeath(entity);
    }
}
