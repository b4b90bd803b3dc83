/*
 * Forge event handlers that run the Reality Stone on the server. Each player tick runs the
 * cloak-and-steal step and then the per-player warp step. Each server tick expires pending warps.
 * A high-priority hurt listener blocks non-magic damage to server players who have Bubble Ward.
 */
package net.elmenia.elmenia.event;

import net.elmenia.elmenia.stone.RealityAbilities;
import net.elmenia.elmenia.stone.RealityWarp;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dakota_cosmic")
public final class RealityStoneHandler {

    /**
     * Never instantiated; the subscriber annotation registers the static handlers.
     */
    private RealityStoneHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Tick events fire in both the START and END phases, so keeping only END runs each step
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Cloak and steal first, then the warp tick.
        RealityAbilities.tickCloakAndSteal(player);
        RealityWarp.tickPlayer(player);
    }

    /**
     * One countdown step per server tick, so a 50-tick warp lasts 50 calls.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        RealityWarp.processExpired(event.getServer());
    }

    /**
     * HIGH runs this before normal-priority listeners, which by default skip an event once it has
     * been cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!RealityAbilities.hasBubbleWard(victim)) return;
        DamageSource source = event.getSource();
        // The match ignores case, so an id of "indirectMagic" lowers to "indirectmagic" and the
        // hit lands. A null source or null id falls through and the hit is cancelled.
        if (source != null) {
            String msgId = source.m_19385_();
            // Same rule as the forcefield: damage with "magic" in its message id still lands.
            if (msgId != null && msgId.toLowerCase().contains("magic")) return;
        }
        event.setCanceled(true);
    }
}
